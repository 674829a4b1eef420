/*
 * Seeds one document class described in two languages and two documents of that class, of which
 * only M100 has a file in the Bongard folder. It then drives the document list: opening a file
 * with no viewer installed, tapping a document without a file, and deleting in the mode behind the
 * Next button.
 */
package it.norsatix.mobile.bongard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import it.norsatix.mobile.bongard.classes.DatabaseHelper;
import it.norsatix.mobile.bongard.classes.ObjDoc;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentListActivityTest {

    @Test
    public void documentsGroupedByClassNameOpenDropAndDelete() throws Exception {
        DatabaseHelper db = new DatabaseHelper(Host.context());
        // Two descriptions for class 1; the list shows the English one under the test's default
        // locale.
        db.DictionarySave(new JSONArray("[{\"IDCLASSDOC\":1,\"DESCRCLASSDOC\":\"Manuals\",\"LANG\":\"en\"},"
                + "{\"IDCLASSDOC\":1,\"DESCRCLASSDOC\":\"Manuali\",\"LANG\":\"it\"}]"));
        db.InsertDocument(new ObjDoc(0, 1, "M100", "User manual", "SN1", "", "txt", "M100.txt", "", 0, 0));
        db.InsertDocument(new ObjDoc(0, 1, "GONE", "Lost manual", "SN2", "", "txt", "GONE.txt", "", 0, 0));
        File saved = new File(Environment.getExternalStorageDirectory(), "Bongard/M100.txt");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), "manual".getBytes());
        // Clears FileProvider's path cache so that M100's file resolves under this test's storage.
        Host.freshFileProvider();
        shadowOf(Host.context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No viewer is installed: starting one fails as on a device.
        shadowOf(Host.context()).checkActivities(true);

        DocumentListActivity activity = Robolectric.setupActivity(DocumentListActivity.class);
        ExpandableListView list = activity.findViewById(R.id.ExpandableListView01);
        ExpandableListAdapter documents = list.getExpandableListAdapter();
        assertEquals(1, documents.getGroupCount());
        assertEquals("Manuals", documents.getGroup(0));
        assertEquals(2, documents.getChildrenCount(0));

        // Position 0 is the group, and the first tap expands it, so positions 1 and 2 are then
        // M100 and GONE.
        Host.tap(list, 0);
        Host.tap(list, 1);
        assertEquals(activity.getString(R.string.MSG_APPNOTFOUND), Host.message());
        Host.press(AlertDialog.BUTTON_NEGATIVE);

        // GONE has no file: its record is dropped and the screen finishes.
        Host.tap(list, 2);
        assertNull(db.selectAllDocumetbyID("GONE"));
        assertTrue(activity.isFinishing());

        activity = Robolectric.setupActivity(DocumentListActivity.class);
        list = activity.findViewById(R.id.ExpandableListView01);
        // After Next, the group is expanded again and tapping a document asks to delete its file
        // instead of opening it.
        activity.findViewById(R.id.bnt_H_Next).performClick();
        Host.tap(list, 0);
        Host.tap(list, 1);
        assertEquals(String.format(activity.getString(R.string.MSG_DELETE), "M100.txt"), shadowOf(Host.dialog()).getTitle().toString());
        Host.press(AlertDialog.BUTTON_POSITIVE);
        // Confirming deletes both the file and the record.
        assertFalse(saved.exists());
        assertNull(db.selectAllDocumetbyID("M100"));
    }
}
