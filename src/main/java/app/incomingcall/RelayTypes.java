/*
 * Groups the relay enums for language, service type and call progress, plus a helper that picks a
 * service type from the dialed number.
 */
package app.incomingcall;

public abstract class RelayTypes {

  ////////////////////////////////////////////////////////////////////////////
  // Enums
  ////////////////////////////////////////////////////////////////////////////
  public enum Language {
    /**
     * Each language carries a three-letter label, read through getLabel.
     */
    ENGLISH("ENG"),
    SPANISH("SPA");
    private String label;
    Language(String aLabel) { this.label = aLabel; }
    public String getLabel() { return label; }
  }
  public enum ServiceType {
    SERVICE_TYPE_RELAY("RELAY"),
    SERVICE_TYPE_CUSTOMER_CARE("HELP"),
    SERVICE_TYPE_EMERGENCY("EMERGENCY");

    private String label;

    ServiceType(String aLabel) { this.label = aLabel; }

    public String getLabel() { return this.label; }
  }
  public enum CallStatus {
    /**
     * Each status carries an int code that rises with the stage of the call, from 0 for no status
     * to 10 for an accepted notification action.
     */
    NO_STATUS(0),
    DIALING_START(1),
    DIALING_END(2),
    STATUS_CONNECTING(3),
    STATUS_CONNECTED(4),
    SETUP_START(5),
    SETUP_END(6),
    CALL_CONNECTED(7),
    CALL_EXCHANGE(8),
    CALL_DISCONNECTED(9),
    CALL_NOTIFY_ACTION_ACCEPT(10);
    private int code;
    CallStatus(int code) { this.code = code; }
  }


  ////////////////////////////////////////////////////////////////////////////
  // Relay Static (Util) methods
  ////////////////////////////////////////////////////////////////////////////
  public static ServiceType toServiceType(String calledNumber) {
    // Only an exact match, ignoring case, to one of the two fixed numbers selects emergency or
    // customer care; any other string, the empty one included, falls through to ordinary relay.
    if (calledNumber.equalsIgnoreCase("911")) {
      return ServiceType.SERVICE_TYPE_EMERGENCY;
    } else if (calledNumber.equalsIgnoreCase("8005550100")) {
      return ServiceType.SERVICE_TYPE_CUSTOMER_CARE;
    } else {
      return ServiceType.SERVICE_TYPE_RELAY;
    }
  }

}
