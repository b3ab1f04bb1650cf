package app.contacts;

/**
 * ContactView and DialpadView extend this, so presenters can route calls through the view.
 */
public interface ContactActions {
    void openDialer(String contactName, String contactNumber);

    void openLifeline(String contactName, String contactNumber);

    void openEmergencyCall(String contactName, String contactNumber);
}
