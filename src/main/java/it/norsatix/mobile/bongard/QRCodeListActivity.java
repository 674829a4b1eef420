/*
 * Shows the stored codes from DatabaseHelper as an expandable list. loadData rebuilds the parallel
 * groups and childs lists, one family code per group, and loadListView installs a fresh
 * myExpandableAdapter over them. Tapping a child opens BrowserActivity for that code. In edit mode
 * it instead asks through createDeletionDialog and, on OK, deletes the row, reloads and redraws.
 * Edit mode is the Edit flag flipped by the Next button, and it reaches the click handler only
 * through getChildView, which marks each ObjCode it draws. expandedGroup remembers the last tapped
 * group so a rebuilt list reopens it.
 */
package it.norsatix.mobile.bongard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import it.norsatix.mobile.bongard.classes.DatabaseHelper;
import it.norsatix.mobile.bongard.classes.ObjCode;

import java.io.IOException;
import java.util.ArrayList;

public class QRCodeListActivity extends Activity {
	
	private DatabaseHelper db;
    private TextView myTitle;
    private Button backBut;
    private Button nextBut;
    /**
     * Read by the adapter's getChildView and toggled only by btnNext_HonClick.
     */
    private boolean Edit=false;
    /**
     * -1 until a group is tapped; it survives reloads so loadListView can reopen that group.
     */
    private int expandedGroup=-1;
    /**
     * groups.get(i) is the family code whose rows are childs.get(i); loadData fills both in the
     * same loop.
     */
    private ArrayList<String> groups;
    private ArrayList<ArrayList<ObjCode>> childs;
    
	/**
	 * An action run from a dialog button. NO_OP does nothing and backs the shared DISMISS
	 * listener.
	 */
	public interface Command {
		public void execute();
		public static final Command NO_OP = new Command() {
			@Override
			public void execute() {
			}
		};
	}

	/**
	 * Adapts a Command to a dialog button: it dismisses the dialog first, then runs the command.
	 */
	public static class CommandWrapper implements DialogInterface.OnClickListener {
		private Command command;
	
		public CommandWrapper(Command command) {
			this.command = command;
		}
	
		@Override
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
			command.execute();
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doclist);
        
      //Recupero la struttura del layout
        myTitle=(TextView)findViewById(R.id.txt_H_Title);
        myTitle.setText(getString(R.string.BTN_HISTORY));
        nextBut=(Button)findViewById(R.id.bnt_H_Next);
        nextBut.setText(getString(R.string.BTN_MODIFY));
        backBut=(Button)findViewById(R.id.bnt_H_Back);
        backBut.setText(getString(R.string.BTN_BACK));
        
        loadData();
        loadListView();
    }

    private void loadListView() {
    	ExpandableListView myExpList = (ExpandableListView)findViewById(R.id.ExpandableListView01);
    	// A new adapter is set on every call, so a reload after a deletion shows the fresh lists.
    	myExpList.setAdapter(new myExpandableAdapter(this, groups, childs));
    	myExpList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() { 
    		
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition,long id) {
	       		expandedGroup = groupPosition;               	        		
				// Returning false lets the list expand or collapse the group as usual.
				return false; // return true se non vuoi espandere
			}
		});
    	myExpList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() { 
    		
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
				ObjCode child = childs.get(groupPosition).get(childPosition);
				// getChildView set this count to 1 in edit mode and -1 otherwise, so it records
				// the mode the row was last drawn in and picks between the delete prompt and
				// opening the code.
				if (child.getChildrenCount()>0) {
					// Runs only on the dialog's OK. It deletes the row found by the clicked
					// positions, then reloads from the database and rebuilds the list.
					Command deleteCommand = new Command() {
						public void execute() {
							// Cancello il record dal DB
							db.DeleteQR(childs.get(groupPosition).get(childPosition).getId());
							// Ricarico la lista dei dati
							loadData();
							// Ri-disegno la lista
							loadListView();
						}
					};
					createDeletionDialog(v.getContext(),childs.get(groupPosition).get(childPosition).getCode(), deleteCommand).show();
				} else
					openQR(childs.get(groupPosition).get(childPosition).getCode());
				return false; // return true se non vuoi espandere
			}
		});
    	// Reopens the last tapped group after a rebuild; any exception from expandGroup is
    	// ignored, so the list still shows.
    	if (expandedGroup>=0)
    		try {
    			myExpList.expandGroup(expandedGroup);
    		} catch (Exception ex) {}
    }

	/**
     * Bottone di indietro.
     * 
     * @param v
     */
    public void btnBack_HonClick(View v) {
    	finish();
    }
    
    /**
     * Bottone di attivazione/disattivazione modifica.
     * 
     * @param v
     */
    public void btnNext_HonClick(View v) throws IOException {
    	// Flipping the flag alone changes nothing on screen. invalidateViews makes the list redraw
    	// its rows, so getChildView shows or hides the delete icons and updates each row's mark.
    	Edit=!Edit;
    	ExpandableListView myExpList = (ExpandableListView)findViewById(R.id.ExpandableListView01);
    	myExpList.refreshDrawableState();
    	myExpList.invalidateViews();
    }
    
    private void openQR(String code) {
    	SharedPreferences sharedPreferences = getSharedPreferences("BongardPrefsFile", Activity.MODE_PRIVATE);
    	// Genero l'intent per visualizzare l'html
    	Intent update = new Intent(getBaseContext(), it.norsatix.mobile.bongard.BrowserActivity.class);
    	// The same extras that NfcFound sends: the CONFURL preference, empty if unset, and the
    	// code as QRCODE.
    	update.putExtra("urlDoc",sharedPreferences.getString("CONFURL", ""));
    	update.putExtra("QRCODE", code);
    	startActivityForResult(update, 0);
    }
    
    /**
     * Carica i dati dal database.
     * 
     */
    private void loadData() {
	    // The lists are replaced rather than cleared, and a new helper is opened on each reload.
	    db = new DatabaseHelper(getApplicationContext());
    	groups = new ArrayList<String>();
    	childs = new ArrayList<ArrayList<ObjCode>>();
    		
    	// With no families both lists stay empty and the list shows nothing. For families [A,B],
    	// groups becomes [A,B] and childs gets selectAllQRbyData(A), then selectAllQRbyData(B), at
    	// the same indexes.
    	if (db.CountFamilyQR()>0) {
        	// Recupero i codici più recenti
        	ArrayList<String> familyCode = db.selectAllCode();
        	// Recupero i dati
        	for (int ciclo=0;ciclo<familyCode.size();ciclo++) {
        		groups.add(familyCode.get(ciclo));
    		    ArrayList<ObjCode> child = db.selectAllQRbyData(familyCode.get(ciclo));
    		    childs.add(child);
        	}
    	}
    }


/**
 * A non-static inner class, so it reads the activity's Edit flag and childs list directly.
 */
public class myExpandableAdapter extends BaseExpandableListAdapter {

  	private Context context;
  	private ArrayList<ArrayList<ObjCode>> children;
  
  	private ArrayList<String> groups;
  
  public ObjCode getChild(int groupPosition, int childPosition) {
      return children.get(groupPosition).get(childPosition);
  }

	  /**
	   * Positions serve as the ids of both children and groups.
	   */
	  public long getChildId(int groupPosition, int childPosition) {
	      return childPosition;
	  }

	  public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	      final ObjCode child = getChild(groupPosition, childPosition);
	      // A recycled row is reused; a new one is inflated only when none is passed in.
	      if (convertView == null) {
	    	  LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	    	  convertView = inflater.inflate(R.layout.doc_child, null);
	      }
	      TextView textView = (TextView) convertView.findViewById(R.id.TextViewChild01);
	      ImageView btnDel  = (ImageView) convertView.findViewById(R.id.btn_Del);
	      
	      textView.setText(child.getCode());
	      // Besides showing the delete icon, this marks the ObjCode so the child click handler
	      // knows the row was drawn in edit mode.
	      if (Edit) {
	    	  btnDel.setVisibility(ImageView.VISIBLE);
	    	  child.setChildrenCount(1);
	      } else
	      {
	    	  btnDel.setVisibility(ImageView.INVISIBLE);
	    	  child.setChildrenCount(-1);
	      }
	      return convertView;
	    }

	    public int getChildrenCount(int groupPosition) {
	      // A null child list counts as empty.
	      if (children.get(groupPosition) ==  null) return 0;
	      return children.get(groupPosition).size();
	    }

	    public String getGroup(int groupPosition) {
	      return groups.get(groupPosition);
	    }

	    public long getGroupId(int groupPosition) {
	      return groupPosition;
	    }

	    public int getGroupCount() {
	      return groups.size();
	    }

	    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	      String group = getGroup(groupPosition);
	      if (convertView == null) {
	    	  LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	    	  convertView = inflater.inflate(R.layout.doc_group, null);
	      }
	      TextView textView = (TextView) convertView.findViewById(R.id.TextViewGroup);
	      textView.setText(group);
	      return convertView;
	    }

	    public boolean hasStableIds() {
	        return true;
	    }

	    public boolean isChildSelectable(int groupPosition, int childPosition) {
	      return true;
	    }
	    
	    public boolean onChildClick(ExpandableListView parent, final View v,final int groupPosition, final int childPosition, long id) {
    		
    	      return true; // return true se non vuoi espandere
    	}
	    
	    public boolean areAllItemsEnabled() {
	      return true;
	    }
	    	  
	    /**
	     * children is taken from the activity's childs field; loadListView passes that same list,
	     * so both refer to the data loadData built.
	     */
	    public myExpandableAdapter(Context context, ArrayList<String> groups, ArrayList<ArrayList<ObjCode>> children) {
	      this.context = context;
	      this.groups = groups;
    	  this.children = childs;
	    }
}

/**
 * Builds, but does not show, a cancelable confirmation whose title is MSG_DELETE_QR formatted with
 * the code. OK dismisses and runs deleteCommand; No runs the no-op.
 */
public static AlertDialog createDeletionDialog(Context context, String doc, Command deleteCommand) {
	
	// Creo l'elemento di dialogo
	AlertDialog.Builder myDialog = new AlertDialog.Builder(context);
	myDialog.setCancelable(true);
	myDialog.setTitle(String.format(context.getString(R.string.MSG_DELETE_QR), doc));
	myDialog.setInverseBackgroundForced(true);
	myDialog.setPositiveButton(context.getString(R.string.BTN_OK),new CommandWrapper(deleteCommand));
	myDialog.setNegativeButton(context.getString(R.string.BTN_NO),DISMISS); 

	return myDialog.create();

}

/**
 * One shared no-op listener; its wrapper still dismisses the dialog.
 */
private static final CommandWrapper DISMISS = new CommandWrapper(Command.NO_OP);

@Override
public boolean onKeyDown(int pKeyCode, KeyEvent pKeyEvent) {
		
	// Back and Home both finish the activity, and the key still goes on to super.onKeyDown.
	if (pKeyCode == KeyEvent.KEYCODE_BACK) {
		finish();
	}
	if (pKeyCode == KeyEvent.KEYCODE_HOME) {
		finish();
	}
    return super.onKeyDown(pKeyCode, pKeyEvent);
}

}
