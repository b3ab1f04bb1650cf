package app.address2;

import android.text.TextUtils;

import com.evdaro.trs.core.userregistration.entities.FormattedAddressRequest;
import com.evdaro.trs.core.userregistration.entities.FormattedAddressResponse;
import com.evdaro.trs.core.userregistration.entities.UpdateAddressRequest;

/**
 * Mutable address record. equals and hashCode use user id, password, address and phone fields
 * only, so valid, verified, email and unit never affect them.
 */
public class AddressForm {

    private String userId;
    private String password;
    private String addressStreet;
    private String addressApartment;
    private String city;
    private String stateAbbrev;
    private String zip;
    private String zip4;
    private String phoneNumber;
    private boolean valid;
    private boolean verified;
    private String emailAddress;
    private String unit;

    public void setStateAbbrev(String stateAbbrev) {
        this.stateAbbrev = stateAbbrev;
    }

    public void setAddressStreet(String addressStreet) {
        this.addressStreet = addressStreet;
    }

    public void setZip4(String zip4) {
        this.zip4 = zip4;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * Copies street, apartment, city, state, zip and zip4 from the other form. User id, password,
     * phone, email, unit and both flags keep their current values.
     */
    public void copyFrom(AddressForm myAddress) {
        this.addressStreet = myAddress.getAddressStreet2();
        this.addressApartment = myAddress.getAddressApartment2();
        this.city = myAddress.getCity2();
        this.stateAbbrev = myAddress.getStateAbbrev2();
        this.zip = myAddress.getZip();
        this.zip4 = myAddress.getZip42();
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getAddressApartment2() {
        return addressApartment;
    }

    public String getCity2() {
        return city;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getUnit() {
        return unit;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AddressForm)) return false;

        AddressForm that = (AddressForm) o;

        // Each field compares null-safely: two nulls are equal, and a null never equals a
        // non-null.
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        if (password != null ? !password.equals(that.password) : that.password != null)
            return false;
        if (addressStreet != null ? !addressStreet.equals(that.addressStreet) : that.addressStreet != null)
            return false;
        if (addressApartment != null ? !addressApartment.equals(that.addressApartment) : that.addressApartment != null)
            return false;
        if (city != null ? !city.equals(that.city) : that.city != null) return false;
        if (stateAbbrev != null ? !stateAbbrev.equals(that.stateAbbrev) : that.stateAbbrev != null)
            return false;
        if (zip != null ? !zip.equals(that.zip) : that.zip != null) return false;
        if (zip4 != null ? !zip4.equals(that.zip4) : that.zip4 != null) return false;
        if (phoneNumber != null ? !phoneNumber.equals(that.phoneNumber) : that.phoneNumber != null)
            return false;
        return true;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Built from street, apartment, city, state and zip only; zip4 is not sent.
     */
    public FormattedAddressRequest toFormattedRequest() {
        FormattedAddressRequest formattedAddressRequest = new FormattedAddressRequest();
        formattedAddressRequest.setAddressStreet(addressStreet);
        formattedAddressRequest.setAddressApartment(addressApartment);
        formattedAddressRequest.setCity(city);
        formattedAddressRequest.setStateAbbrev(stateAbbrev);
        formattedAddressRequest.setZip(zip);
        return formattedAddressRequest;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Must cover the same nine fields as equals, or equal forms would hash differently.
     */
    @Override
    public int hashCode() {
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (addressStreet != null ? addressStreet.hashCode() : 0);
        result = 31 * result + (addressApartment != null ? addressApartment.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (stateAbbrev != null ? stateAbbrev.hashCode() : 0);
        result = 31 * result + (zip != null ? zip.hashCode() : 0);
        result = 31 * result + (zip4 != null ? zip4.hashCode() : 0);
        result = 31 * result + (phoneNumber != null ? phoneNumber.hashCode() : 0);
        return result;
    }

    public String getStateAbbrev2() {
        return stateAbbrev;
    }

    public String getAddressStreet2() {
        return addressStreet;
    }

    /**
     * The credentials come from the arguments, not from this form's userId and password. Unlike
     * the formatted request, this one includes zip4.
     */
    public UpdateAddressRequest toUpdateRequest(String userId, String password) {
        UpdateAddressRequest updateAddressRequest = new UpdateAddressRequest(userId, password);
        updateAddressRequest.setAddressStreet(addressStreet);
        updateAddressRequest.setAddressApartment(addressApartment);
        updateAddressRequest.setCity(city);
        updateAddressRequest.setStateAbbrev(stateAbbrev);
        updateAddressRequest.setZip(zip);
        updateAddressRequest.setZip4(zip4);
        return updateAddressRequest;
    }

    public String getZip42() {
        return zip4;
    }

    public String getZip() {
        return zip;
    }


    /**
     * TextUtils.isEmpty treats null and "" alike. Apartment, email and unit are not checked, so a
     * form holding only those still counts as empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(this.userId)
                && TextUtils.isEmpty(this.password)
                && TextUtils.isEmpty(this.addressStreet)
                && TextUtils.isEmpty(this.zip4)
                && TextUtils.isEmpty(this.zip)
                && TextUtils.isEmpty(this.stateAbbrev)
                && TextUtils.isEmpty(this.city)
                && TextUtils.isEmpty(this.phoneNumber);
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setAddressApartment(String addressApartment) {
        this.addressApartment = addressApartment;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * Same effect as setUnit.
     */
    public void setUnitValue(String unitValue) {
        this.unit = unitValue;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Overwrites the same fields as copyFrom but zip, with values from the response. Zip and all
     * other fields keep their current values.
     */
    public void populateFrom(FormattedAddressResponse formattedAddressResponse) {
        this.addressStreet = formattedAddressResponse.getResponse().getAddressStreet();
        this.addressApartment = formattedAddressResponse.getResponse().getAddressApartment();
        this.city = formattedAddressResponse.getResponse().getCity();
        this.stateAbbrev = formattedAddressResponse.getResponse().getStateAbbrev();
        this.zip4 = formattedAddressResponse.getResponse().getZip4();
    }
    public void setPassword(String password) {
        this.password = password;
    }

}
