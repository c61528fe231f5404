/*
 * Feeds a list widget one row per GamePlayer, in list order, each row showing rank, nick name and
 * points as text. getView reuses the recycled row the widget passes back and inflates a new one
 * only when convertView is null. The list is kept as given, not copied, so later changes to it
 * show in rows built afterwards.
 */
package in.glg.rummy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.glg.rummy.R;
import in.glg.rummy.models.GamePlayer;

import java.util.List;

/**
 * Rows of the tournament results list: rank, nick name and points of each player.
 */
public class TourneyResultsAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<GamePlayer> mPlayers;

    public TourneyResultsAdapter(Context context, List<GamePlayer> players) {
        mInflater = LayoutInflater.from(context);
        mPlayers = players;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget asks for no rows.
        return mPlayers == null ? 0 : mPlayers.size();
    }

    @Override
    public GamePlayer getItem(int position) {
        return mPlayers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to a player only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = mInflater.inflate(R.layout.item_tourney_result, parent, false);
        }
        GamePlayer player = getItem(position);
        ((TextView) row.findViewById(R.id.tourney_result_rank_tv)).setText(textOf(player.getRank()));
        ((TextView) row.findViewById(R.id.tourney_result_name_tv)).setText(textOf(player.getNick_name()));
        ((TextView) row.findViewById(R.id.tourney_result_points_tv)).setText(textOf(player.getPoints()));
        return row;
    }

    /**
     * A null field becomes an empty string rather than the text "null" that String.valueOf would
     * give; any other value is shown through its string form, so a rank of 3 reads "3".
     */
    private static String textOf(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
