/*
 * Two selection actions, serialized by Gson as acceptSelected and rejectSelected.
 */
package app.clash;

import com.google.gson.annotations.SerializedName;

public enum SelectionAction {
    @SerializedName("acceptSelected")
    ACCEPT_SELECTED,

    @SerializedName("rejectSelected")
    REJECT_SELECTED
}
