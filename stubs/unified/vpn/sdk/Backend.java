/*
 * Stand-in for the VPN SDK's partner backend client (unified.vpn.sdk.Backend). Anonymous login gives a user; the
 * country list, which the backend serves to logged-in users only, is read from stubs/unified/vpn/sdk/countries.json
 * on the classpath, or from the file named by the system property vpn.sdk.countries.
 */
package unified.vpn.sdk;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class Backend {
    private boolean loggedIn;

    Backend() {
    }

    public void login(AuthMethod authMethod, Callback<User> callback) {
        loggedIn = true;
        callback.success(new User());
    }

    public void isLoggedIn(Callback<Boolean> callback) {
        callback.success(loggedIn);
    }

    public void countries(Callback<AvailableCountries> callback) {
        if (!loggedIn) {
            callback.failure(new PartnerApiException("NOT_AUTHORIZED"));
            return;
        }
        String path = System.getProperty("vpn.sdk.countries");
        AvailableCountries countries;
        try (InputStream in = path != null ? new FileInputStream(path) : Backend.class.getResourceAsStream("countries.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            countries = new Gson().fromJson(reader, AvailableCountries.class);
        } catch (IOException | JsonParseException e) {
            callback.failure(new VpnException(e));
            return;
        }
        callback.success(countries);
    }

    boolean isLoggedIn() {
        return loggedIn;
    }
}
