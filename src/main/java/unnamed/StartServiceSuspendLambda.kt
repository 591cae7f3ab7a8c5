/*
 * Builds a flow body that loads the initial state on the repository's scope, emits its value, and
 * then forwards everything produced by a chain of wrappers around the repository cache's flow.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.withContext

// Emits the initial state, then forwards the updates that follow it.
class StartServiceSuspendLambda(
    val repository: ServiceRepository,
) : suspend (FlowCollector<Any?>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Any?>) {
        // A FinalState returns without emitting anything, a ReadErrorState rethrows its error, and
        // the uninitialized and unexpected states throw IllegalStateException.
        val startState = withContext(repository.scope.context(), LoadState(repository, null, 1))
        when (startState) {
            is DataState -> collector.emit(startState.value)
            is UninitializedState -> throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
            is ReadErrorState -> throw startState.error
            is FinalState -> return
            is UnexpectedState -> throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
            else -> throw NoWhenBranchMatchedException()
        }

        val flow = repository.cache.flow
        val pipeline = Pipeline(repository, null, 0)
        val started = Wrapper(pipeline, flow, 7)
        val untilFinal = Wrapper(started, TimeoutAction(2, null, 0), 9)
        // The loaded start state is handed to StartStateCheck for use on the cache updates.
        val afterStart = Wrapper(untilFinal, StartStateCheck(startState, null, 2), 8)
        val mapped = gx0(afterStart, 21)
        val completion = Collector(repository, null)
        // emitAll suspends until the runner's flow completes.
        collector.emitAll(FlowRunner(mapped, completion))
    }
}
