/*
 * Represents a user profile as parsed by Gson from the server. It holds identity, age and birth
 * date, online and favourite state, distance as both display text and a number, wink status and
 * dates, free text such as AboutMe and Headline, and a list of ProfileDetail entries. Two fields
 * without JSON annotations, detailsLoaded and upgradeItem, carry client-side state alongside the
 * server data. The class is Serializable, so Java serialization of a profile also carries those
 * two local flags, because neither is transient.
 */
package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Profile implements Serializable {
    @SerializedName("DateOfBirth")
    @Expose
    private String dateOfBirth;
    @SerializedName("Age")
    @Expose
    private int age;
    @SerializedName("IsTravelling")
    @Expose
    private boolean isTravelling;
    @SerializedName("ProfileId")
    @Expose
    private String profileId;
    @SerializedName("ProfileName")
    @Expose
    private String profileName;
    /**
     * Numeric type code; isCommercial treats the value 3 as commercial, and no other values are
     * interpreted in this class.
     */
    @SerializedName("ProfileType")
    @Expose
    private int profileType;
    @SerializedName("IsOnline")
    @Expose
    private boolean isOnline;
    @SerializedName("MainMediaId")
    @Expose
    private String mainMediaId;
    @SerializedName("IsFavourite")
    @Expose
    private boolean isFavourite;
    @SerializedName("HasPublicAdultPictures")
    @Expose
    private boolean publicAdultPictures;
    /**
     * Distance holds display text and NumericDistance holds an int; they come from separate keys
     * and are set independently, so nothing here keeps them consistent.
     */
    @SerializedName("Distance")
    @Expose
    private String distance;
    @SerializedName("NumericDistance")
    @Expose
    private int numericDistance;
    @SerializedName("AboutMe")
    @Expose
    private String aboutMe;
    @SerializedName("PartnerProfileName")
    @Expose
    private String partnerProfileName;
    @SerializedName("Headline")
    @Expose
    private String headline;
    /**
     * WinkStatus is a numeric state, and WinkDate and WinkSeenDate are kept as raw strings; none
     * of the three is interpreted here.
     */
    @SerializedName("WinkStatus")
    @Expose
    private int winkStatus;
    @SerializedName("WinkDate")
    @Expose
    private String winkDate;
    @SerializedName("WinkSeenDate")
    @Expose
    private String winkSeenDate;
    @SerializedName("LastActive")
    @Expose
    private String lastActive;
    /**
     * Stays null until the JSON supplies Details or setDetails is called; setting it does not
     * change detailsLoaded.
     */
    @SerializedName("Details")
    @Expose
    private List<ProfileDetail> details = null;

    private boolean detailsLoaded = false;
    /**
     * Also unannotated local state, so it is false after parsing until set.
     */
    private boolean upgradeItem;

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isTravelling() {
        return isTravelling;
    }

    public void setTravelling(boolean travelling) {
        isTravelling = travelling;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public int getProfileType() {
        return profileType;
    }

    public void setProfileType(int profileType) {
        this.profileType = profileType;
    }

    public String getMainMediaId() {
        return mainMediaId;
    }

    public void setMainMediaId(String mainMediaId) {
        this.mainMediaId = mainMediaId;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public boolean hasPublicAdultPictures() {
        return publicAdultPictures;
    }

    public void setPublicAdultPictures(boolean publicAdultPictures) {
        this.publicAdultPictures = publicAdultPictures;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public boolean isUpgradeItem() {
        return upgradeItem;
    }

    /**
     * Returns this so a profile can be created and flagged in one expression, for example new
     * Profile().setUpgradeItem(true).
     */
    public Profile setUpgradeItem(boolean upgradeItem) {
        this.upgradeItem = upgradeItem;
        return this;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public String getPartnerProfileName() {
        return partnerProfileName;
    }

    public void setPartnerProfileName(String partnerProfileName) {
        this.partnerProfileName = partnerProfileName;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public int getWinkStatus() {
        return winkStatus;
    }

    public void setWinkStatus(int winkStatus) {
        this.winkStatus = winkStatus;
    }

    public String getWinkDate() {
        return winkDate;
    }

    public void setWinkDate(String winkDate) {
        this.winkDate = winkDate;
    }

    public void setWinkSeenDate(String winkSeenDate) {
        this.winkSeenDate = winkSeenDate;
    }

    public String getWinkSeenDate() {
        return winkSeenDate;
    }

    public String getLastActive() {
        return lastActive;
    }

    public void setLastActive(String lastActive) {
        this.lastActive = lastActive;
    }

    public List<ProfileDetail> getDetails() {
        return details;
    }

    public void setDetails(List<ProfileDetail> details) {
        this.details = details;
    }

    public boolean isDetailsLoaded() {
        return detailsLoaded;
    }

    public void setDetailsLoaded(boolean detailsLoaded) {
        this.detailsLoaded = detailsLoaded;
    }

    /**
     * Example: a profileType of 3 gives true, while 0 (the value when ProfileType is absent) or
     * any other number gives false.
     */
    public boolean isCommercial() {
        return getProfileType() == 3;
    }

    public int getNumericDistance() {
        return numericDistance;
    }

    public void setNumericDistance(int numericDistance) {
        this.numericDistance = numericDistance;
    }
}
