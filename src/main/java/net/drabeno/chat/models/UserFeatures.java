/*
 * Holds one user's feature switches and numeric limits as a plain mutable bag of values, with no
 * logic linking one field to another. Each field starts from a fixed default, and setters
 * overwrite it as given, with no range check. Callers query flags through accessors whose prefixes
 * vary (can, is, have, get), so look up the accessor for each field rather than assuming its name
 * from the field.
 */
package net.drabeno.chat.models;

public class UserFeatures {

    /**
     * Initial value for both privatePhotosLimit and publicPhotosLimit, so the two stay equal until
     * one is set.
     */
    public static final int DEFAULT_PHOTO_LIMIT = 5;
    private boolean hideAdverts = false;
    private boolean hideUpgrades = false;
    private boolean incognitoMode = false;
    private boolean tracksPage = false;
    /**
     * The only flag that starts enabled; every other boolean here defaults to false.
     */
    private boolean chatPage = true;
    private boolean filterByOnline = false;
    private boolean filterByCats = false;
    private boolean readReceipts = false;
    private boolean adultPictures = false;
    private int privatePhotosLimit = DEFAULT_PHOTO_LIMIT;
    private int publicPhotosLimit = DEFAULT_PHOTO_LIMIT;
    /**
     * Both grid page counts start at 0 and change only through their setters.
     */
    private int limitedGridPages = 0;
    private int unlimitedGridPages = 0;
    private boolean winkedPage = false;
    private boolean favouritedPage = false;
    private boolean trackedPage = false;
    private boolean unlimitedGrid = false;

    /**
     * Defaults to false like the other flags; it has no effect on any other field here.
     */
    private boolean powerSearch = false;

    public boolean canHideAdverts() {
        return hideAdverts;
    }

    public void setHideAdverts(boolean hideAdverts) {
        this.hideAdverts = hideAdverts;
    }

    public boolean canHideUpgrades() {
        return hideUpgrades;
    }

    public void setHideUpgrades(boolean hideUpgrades) {
        this.hideUpgrades = hideUpgrades;
    }

    /**
     * Reads incognitoMode; the setter for this flag is named setIncognitoMode, not after this
     * accessor.
     */
    public boolean canGoIncognitoMode() {
        return incognitoMode;
    }

    public void setIncognitoMode(boolean incognitoMode) {
        this.incognitoMode = incognitoMode;
    }

    public boolean canViewTracksPage() {
        return tracksPage;
    }

    public void setTracksPage(boolean tracksPage) {
        this.tracksPage = tracksPage;
    }

    public boolean canFilterByOnline() {
        return filterByOnline;
    }

    public void setFilterByOnline(boolean filterByOnline) {
        this.filterByOnline = filterByOnline;
    }

    public boolean canFilterByCats() {
        return filterByCats;
    }

    public void setFilterByCats(boolean filterByCats) {
        this.filterByCats = filterByCats;
    }

    public int getPrivatePhotosLimit() {
        return privatePhotosLimit;
    }

    /**
     * Stored exactly as passed, so a negative or zero value is kept unchanged.
     */
    public void setPrivatePhotosLimit(int privatePhotosLimit) {
        this.privatePhotosLimit = privatePhotosLimit;
    }

    public int getPublicPhotosLimit() {
        return publicPhotosLimit;
    }

    /**
     * Independent of the private limit; setting one leaves the other at its current value.
     */
    public void setPublicPhotosLimit(int publicPhotosLimit) {
        this.publicPhotosLimit = publicPhotosLimit;
    }

    public int getLimitedGridPages() {
        return limitedGridPages;
    }

    public void setLimitedGridPages(int limitedGridPages) {
        this.limitedGridPages = limitedGridPages;
    }

    public int getUnlimitedGridPages() {
        return unlimitedGridPages;
    }

    public void setUnlimitedGridPages(int unlimitedGridPages) {
        this.unlimitedGridPages = unlimitedGridPages;
    }

    public void setReadReceipts(boolean readReceipts) {
        this.readReceipts = readReceipts;
    }

    public boolean isReadReceipts() {
        return readReceipts;
    }

    public void setChatPage(boolean chatPage) {
        this.chatPage = chatPage;
    }

    public boolean isChatPage() {
        return chatPage;
    }

    public void setWinkedPage(boolean winkedPage) {
        this.winkedPage = winkedPage;
    }

    public boolean isWinkedPage() {
        return winkedPage;
    }

    public void setFavouritedPage(boolean favouritedPage) {
        this.favouritedPage = favouritedPage;
    }

    public boolean isFavouritedPage() {
        return favouritedPage;
    }

    public void setTrackedPage(boolean trackedPage) {
        this.trackedPage = trackedPage;
    }

    public boolean isTrackedPage() {
        return trackedPage;
    }

    public void setAdultPictures(boolean adultPictures) {
        this.adultPictures = adultPictures;
    }

    /**
     * Reads adultPictures; this accessor alone uses the "have" prefix.
     */
    public boolean haveAdultPictures() {
        return adultPictures;
    }

    public void setUnlimitedGrid(boolean unlimitedGrid) {
        this.unlimitedGrid = unlimitedGrid;
    }
    /**
     * Reads the unlimitedGrid flag, which is separate from the unlimitedGridPages count; setting
     * one does not change the other.
     */
    public boolean getUnlimitedGrid() {
        return unlimitedGrid;
    }

    public boolean isPowerSearch() {
        return powerSearch;
    }

    public void setPowerSearch(boolean powerSearch) {
        this.powerSearch = powerSearch;
    }
}
