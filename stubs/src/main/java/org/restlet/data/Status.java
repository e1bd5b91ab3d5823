/*
 * Stand-in for the REST framework's (Restlet 1.x) HTTP status.
 */
package org.restlet.data;

public final class Status
{
  public static final Status SUCCESS_OK = new Status(200);

  public static final Status SUCCESS_NO_CONTENT = new Status(204);

  public static final Status CLIENT_ERROR_BAD_REQUEST = new Status(400);

  public static final Status CLIENT_ERROR_NOT_FOUND = new Status(404);

  public static final Status CLIENT_ERROR_METHOD_NOT_ALLOWED = new Status(405);

  public static final Status SERVER_ERROR_INTERNAL = new Status(500);

  /**
   * This stub keeps only the code; Restlet's Status also keeps a name and description.
   */
  private final int code;

  public Status(final int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  @Override
  public String toString() {
    return String.valueOf(code);
  }
}
