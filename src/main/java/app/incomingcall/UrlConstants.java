package app.incomingcall;

public abstract class UrlConstants {

  /**
   * Lower-case names make name() give "accept", "reject" and "busy" directly.
   */
  public enum CallAction  {accept, reject, busy}

  ////////////////////////////////////////////////////////////////////////////
  // Private variables
  ////////////////////////////////////////////////////////////////////////////
  private static String API_BASE_URL = "https://api.iprelay.example";


  ////////////////////////////////////////////////////////////////////////////
  // Public Methods
  ////////////////////////////////////////////////////////////////////////////
  public static String getApiBaseUrl() {
    // All API paths build on this base. The apiBaseUrl setting of iprelay.properties points the
    // app at another server, e.g. http://127.0.0.1:8080/ on this machine.
    String url = PropertiesLoader.getInstance().getProperty("apiBaseUrl");
    return url == null || url.trim().isEmpty() ? API_BASE_URL : url.trim();
  }


  public static String getFccDocumentUrl() {
      return "https://www.fcc.gov/sites/default/files/ten-digit_numbering_and_911_calls_for_internet-based_trs_-_what_they_mean_for_users.pdf";
  }

  public static String getGoogleViewerUrl() {
      // The document URL is appended directly after "url=". A target containing its own "&" or "?"
      // would need encoding first.
      return "https://docs.google.com/gview?embedded=true&url=";
  }



}
