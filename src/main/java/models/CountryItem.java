package models;

import unified.vpn.sdk.Country;

/**
 * A row of the server list: the backend's country and whether choosing it needs a subscription.
 */
public final class CountryItem {
    /**
     * isPremium is set from the subscription flag when the list loads. Gson writes both fields
     * into the result JSON.
     */
    public Country country;
    public boolean isPremium;

    public CountryItem(Country country, boolean isPremium) {
        this.country = country;
        this.isPremium = isPremium;
    }
}
