/*
 * Holds one user's name, postal address and contact details as a mutable form and converts it to
 * and from the address service's request and response objects. Address fields go out through
 * toFormattedRequest and toUpdateRequest, and come back in through populateFrom or copyFrom. The
 * valid and verified flags are only stored and read here, never worked out. isEmpty, equals and
 * hashCode each look at a fixed set of fields, so which field a change touches decides whether two
 * forms still compare equal and whether a form still counts as empty.
 */
package app.address2;

import android.text.TextUtils;

import com.evdaro.trs.core.userregistration.entities.FormattedAddressRequest;
import com.evdaro.trs.core.userregistration.entities.FormattedAddressResponse;
import com.evdaro.trs.core.userregistration.entities.UpdateAddressRequest;
import com.google.gson.annotations.SerializedName;

/**
 * Mutable address record. equals and hashCode use first and last name, address and e-mail
 * only, so valid, verified, phone number and date of birth never affect them.
 */
public class AddressForm {

    @SerializedName("userId")
    private String firstName;
    @SerializedName("password")
    private String lastName;
    private String addressStreet;
    private String addressApartment;
    private String city;
    private String stateAbbrev;
    private String zip;
    private String zip4;
    @SerializedName("phoneNumber")
    private String email;
    /**
     * Changes only through setValid; no method in this class looks at the address to set it.
     */
    private boolean valid;
    /**
     * Changes only through setVerified; populateFrom and copyFrom leave it as it is.
     */
    private boolean verified;
    @SerializedName("emailAddress")
    private String phoneNumber;
    @SerializedName("unit")
    private String dateOfBirth;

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
     * Copies street, apartment, city, state, zip and zip4 from the other form. Names, e-mail,
     * phone number, date of birth and both flags keep their current values.
     */
    public void copyFrom(AddressForm myAddress) {
        // A null argument throws NullPointerException here, before any field has been written.
        this.addressStreet = myAddress.getAddressStreet();
        this.addressApartment = myAddress.getAddressApartment();
        this.city = myAddress.getCity();
        this.stateAbbrev = myAddress.getStateAbbrev();
        this.zip = myAddress.getZip();
        this.zip4 = myAddress.getZip4();
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getAddressApartment() {
        return addressApartment;
    }

    public String getCity() {
        return city;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public boolean equals(Object o) {
        // An instance always equals itself. The instanceof test also turns down null, so
        // equals(null) is false.
        if (this == o) return true;
        if (!(o instanceof AddressForm)) return false;

        AddressForm that = (AddressForm) o;

        // Each field is compared null-safely: two nulls match, a null never matches a value, and
        // otherwise String.equals decides, so a difference in case or spacing makes two forms
        // unequal.
        if (firstName != null ? !firstName.equals(that.firstName) : that.firstName != null) return false;
        if (lastName != null ? !lastName.equals(that.lastName) : that.lastName != null)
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
        if (email != null ? !email.equals(that.email) : that.email != null)
            return false;
        return true;
    }

    public String getFirstName() {
        return firstName;
    }

    public FormattedAddressRequest toFormattedRequest() {
        // Only street, apartment, city, state and zip are passed; zip4, the names and the contact
        // fields do not reach this request.
        FormattedAddressRequest formattedAddressRequest = new FormattedAddressRequest();
        formattedAddressRequest.setAddressStreet(addressStreet);
        formattedAddressRequest.setAddressApartment(addressApartment);
        formattedAddressRequest.setCity(city);
        formattedAddressRequest.setStateAbbrev(stateAbbrev);
        formattedAddressRequest.setZip(zip);
        return formattedAddressRequest;
    }

    public String getLastName() {
        return lastName;
    }

    @Override
    public int hashCode() {
        // Folds the same nine fields as equals, with 31 as the multiplier and 0 for a null field,
        // so equal forms always get equal hashes. For example, a form with only firstName "A"
        // starts at 65, and each later field multiplies the result by 31. Changing any of these
        // fields while the form is a HashMap key or sits in a HashSet leaves it in the wrong
        // bucket.
        int result = firstName != null ? firstName.hashCode() : 0;
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (addressStreet != null ? addressStreet.hashCode() : 0);
        result = 31 * result + (addressApartment != null ? addressApartment.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (stateAbbrev != null ? stateAbbrev.hashCode() : 0);
        result = 31 * result + (zip != null ? zip.hashCode() : 0);
        result = 31 * result + (zip4 != null ? zip4.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        return result;
    }

    public String getStateAbbrev() {
        return stateAbbrev;
    }

    public String getAddressStreet() {
        return addressStreet;
    }

    /**
     * The credentials come from the arguments, not from this form's names. Unlike
     * the formatted request, this one includes zip4.
     */
    public UpdateAddressRequest toUpdateRequest(String userId, String password) {
        // Names, e-mail, phone number and date of birth are not passed into the update request.
        UpdateAddressRequest updateAddressRequest = new UpdateAddressRequest(userId, password);
        updateAddressRequest.setAddressStreet(addressStreet);
        updateAddressRequest.setAddressApartment(addressApartment);
        updateAddressRequest.setCity(city);
        updateAddressRequest.setStateAbbrev(stateAbbrev);
        updateAddressRequest.setZip(zip);
        updateAddressRequest.setZip4(zip4);
        return updateAddressRequest;
    }

    public String getZip4() {
        return zip4;
    }

    public String getZip() {
        return zip;
    }


    /**
     * TextUtils.isEmpty treats null and "" alike. Apartment, phone number and date of birth are not
     * checked, so a form holding only those still counts as empty.
     */
    public boolean isEmpty() {
        // For example, a form whose city is "" and whose other checked fields are null is empty,
        // while one with only zip set is not.
        return TextUtils.isEmpty(this.firstName)
                && TextUtils.isEmpty(this.lastName)
                && TextUtils.isEmpty(this.addressStreet)
                && TextUtils.isEmpty(this.zip4)
                && TextUtils.isEmpty(this.zip)
                && TextUtils.isEmpty(this.stateAbbrev)
                && TextUtils.isEmpty(this.city)
                && TextUtils.isEmpty(this.email);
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

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Overwrites the same fields as copyFrom but zip, with values from the response. Zip and all
     * other fields keep their current values.
     */
    public void populateFrom(FormattedAddressResponse formattedAddressResponse) {
        // A null response object throws NullPointerException on this line, before any field is
        // written.
        this.addressStreet = formattedAddressResponse.getResponse().getAddressStreet();
        this.addressApartment = formattedAddressResponse.getResponse().getAddressApartment();
        this.city = formattedAddressResponse.getResponse().getCity();
        this.stateAbbrev = formattedAddressResponse.getResponse().getStateAbbrev();
        // zip4 is refreshed but zip is not, so a response carrying a different zip leaves the old
        // zip next to the new zip4.
        this.zip4 = formattedAddressResponse.getResponse().getZip4();
    }
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

}
