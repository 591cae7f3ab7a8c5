package im.crisp.client.internal.util;

import im.crisp.client.internal.error.UrlException;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The URLs of the square avatars the image service serves, at a size in pixels: an operator's by
 * user id, a website's logo by website id.
 */
public final class AvatarUrls {

  private static final String BASE_URL = "https://image.example/avatar/";

  private AvatarUrls() {
  }

  public enum AvatarType {
    OPERATOR("operator"),
    WEBSITE("website");

    private final String path;

    AvatarType(String path) {
      this.path = path;
    }
  }

  /**
   * @param updatedAt when the avatar last changed, sent so that a changed avatar is not served
   *                  from a cache; null when unknown
   * @throws UrlException when the id is null or cannot be part of a URL
   */
  public static String getUrl(AvatarType type, String id, Long updatedAt, int size) {
    if (id == null) {
      throw new UrlException("No " + type.path + " id", null);
    }
    try {
      return new URI(BASE_URL + type.path + "/" + id + "/" + size + "/"
          + (updatedAt == null ? "" : "?" + updatedAt)).toString();
    } catch (URISyntaxException e) {
      throw new UrlException("Invalid " + type.path + " id", e);
    }
  }
}
