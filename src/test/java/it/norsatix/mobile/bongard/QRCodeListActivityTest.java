/*
 * Fills the code history with one dated row and two of today. It then checks that
 * QRCodeListActivity groups them by date, newest group and newest code first, and opens the portal
 * on a tap. After Next, the same tap deletes a code once the dialog is confirmed.
 */
package it.norsatix.mobile.bongard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import it.norsatix.mobile.bongard.classes.DatabaseHelper;
import it.norsatix.mobile.bongard.classes.ObjCode;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRCodeListActivityTest {

    @Test
    public void historyGroupsByDateNewestFirstOpensAndDeletesCodes() {
        DatabaseHelper db = new DatabaseHelper(Host.context());
        // The old row goes in by SQL so its QUANDO date can be set; InsertQR dates its rows
        // itself, and selectAllCode's first entry names the group both NEW codes fall in.
        db.getWritableDatabase().execSQL("INSERT INTO [Famiglie] (CODE, DOVE, QUANDO) VALUES (?, ?, ?)", new Object[] { "OLD-1", "QUI", "2020-01-05" });
        db.InsertQR("NEW-1", "QUI");
        db.InsertQR("NEW-2", "QUI");
        Host.prefs().edit().putString("CONFURL", "https://localhost/mobile/Login.aspx").commit();

        QRCodeListActivity activity = Robolectric.setupActivity(QRCodeListActivity.class);
        ExpandableListView list = activity.findViewById(R.id.ExpandableListView01);
        ExpandableListAdapter history = list.getExpandableListAdapter();
        assertEquals(2, history.getGroupCount());
        assertEquals(db.selectAllCode().get(0), history.getGroup(0));
        assertEquals("2020-01-05", history.getGroup(1));
        assertEquals("NEW-2", ((ObjCode) history.getChild(0, 0)).getCode());
        assertEquals("NEW-1", ((ObjCode) history.getChild(0, 1)).getCode());

        // The first tap opens the group; the second, at list position 1, hits its first child,
        // NEW-2.
        Host.tap(list, 0);
        Host.tap(list, 1);
        Host.assertOpensPortal(activity, "NEW-2");

        activity.findViewById(R.id.bnt_H_Next).performClick();
        Host.tap(list, 1);
        // After Next the same tap asks for deletion instead, naming the code in the dialog title.
        assertEquals(String.format(activity.getString(R.string.MSG_DELETE_QR), "NEW-2"), shadowOf(Host.dialog()).getTitle().toString());
        Host.press(AlertDialog.BUTTON_POSITIVE);
        history = list.getExpandableListAdapter();
        assertEquals(1, history.getChildrenCount(0));
        assertEquals("NEW-1", ((ObjCode) history.getChild(0, 0)).getCode());
        assertEquals(List.of("NEW-1"), Host.todaysCodes());
    }
}
