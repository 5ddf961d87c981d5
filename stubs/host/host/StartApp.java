// Host part: the start command (see README). It starts the replacement servers, then the app from
// the launcher activity that the manifest names, under Robolectric, lets the splash run into Main
// and prints what Main shows: headlines, the most-read ticker and the footer.
package host;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.alvavo.news.glasslavonije.Data;
import com.alvavo.news.glasslavonije.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Host.startServers();
        Activity splash = Host.open(Host.launcher());
        System.out.println("== " + splash.getClass().getSimpleName() + " is showing");
        Activity main = Host.open(Host.nextStarted());
        ListView list = main.findViewById(R.id.tlist);
        TextSwitcher ticker = main.findViewById(R.id.ts);
        TextView footer = main.findViewById(R.id.txtFooter);
        Host.waitUntil(() -> list.getAdapter() != null && ((TextView) ticker.getCurrentView()).length() > 0);

        System.out.println("== " + main.getClass().getSimpleName() + " shows:");
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (!(rows.getItem(i) instanceof Data)) continue;
            Data d = (Data) rows.getItem(i);
            System.out.println("  [" + d.nadnas + "] " + d.naslov + (d.blok.isEmpty() ? "" : " (" + d.blok + ")"));
        }
        System.out.println("  " + ((TextView) ticker.getCurrentView()).getText());
        System.out.println("  " + footer.getText());
    }
}
