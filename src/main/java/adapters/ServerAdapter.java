/*
 * Feeds the server list: setRegions turns the SDK's countries into CountryItems whose premium mark
 * comes from the stored subscription flag, and each bound Row shows one item and passes a tap to
 * the LoadListener. The adapter owns the regions list, replaces it whole on each call and then
 * refreshes every row.
 */
package adapters;

import android.content.Context;
import android.support.v4.media.session.a_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltafen.vpnmasterapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import callbacks.LoadListener;
import models.CountryItem;
import unified.vpn.sdk.Country;

/**
 * One row per country: its flag (drawable named by the lower-case country code), its name in the
 * device language and a premium mark; every country is premium while the user is not subscribed.
 */
public final class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.Row> {
    private final LoadListener listener;
    private final Context context;
    /**
     * Replaced as a whole by setRegions; onBindViewHolder indexes straight into it by adapter
     * position.
     */
    private final List<CountryItem> regions = new ArrayList<>();

    public ServerAdapter(LoadListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void setRegions(List<Country> countries) {
        // The flag is read once per call, so every item of one load gets the same mark; a_2.s
        // returns "0" while nothing is stored, so countries count as premium until a subscription
        // is recorded.
        boolean premium = !a_2.s(context).equals("1");
        regions.clear();
        for (Country country : countries) {
            regions.add(new CountryItem(country, premium));
        }
        // A full refresh, since the new list may differ from the old one in size and order.
        notifyDataSetChanged();
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(context).inflate(R.layout.item_server, parent, false));
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        CountryItem item = regions.get(position);
        String code = item.country.getCountry();
        // Looks up a drawable by name: code "US" becomes "drawable/us", and Locale.ROOT keeps the
        // lower-casing independent of the device language; getIdentifier returns 0 when no
        // drawable has that name.
        row.flag.setImageResource(context.getResources().getIdentifier(
                "drawable/" + code.toLowerCase(Locale.ROOT), null, context.getPackageName()));
        // An empty language with the country code yields the country's name in the default locale,
        // so "DE" shows as Germany on an English device.
        row.name.setText(new Locale("", code).getDisplayCountry());
        row.premium.setVisibility(item.isPremium ? View.VISIBLE : View.GONE);
        // Set on every bind because rows are recycled; the lambda keeps this position's item, so a
        // tap reports the country shown.
        row.itemView.setOnClickListener(view -> listener.onCountrySelected(item));
    }

    @Override
    public int getItemCount() {
        return regions.size();
    }

    static final class Row extends RecyclerView.ViewHolder {
        final ImageView flag;
        final TextView name;
        final TextView premium;

        Row(View view) {
            super(view);
            flag = view.findViewById(R.id.region_flag);
            name = view.findViewById(R.id.region_name);
            premium = view.findViewById(R.id.region_premium);
        }
    }
}
