/*
 * Feeds a ListView with the user's ingredient filters, one row per PreferFiltro, each showing its
 * text with an edit button and a delete button. The list is stored as passed in and is not copied.
 * Neither button changes the data itself. Each hands the work back to the hosting activity, which
 * must be a PreferenciasActivity because the click handlers cast to it. That activity writes to
 * the database and redraws the list.
 */
package net.dalmeren.ingredientapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterPreferFiltro  extends BaseAdapter  
{ 
	protected Activity activity; 
    protected ArrayList<PreferFiltro> items;
 
    public AdapterPreferFiltro(Activity activity, ArrayList<PreferFiltro> items) 
    { 
        this.activity = activity; 
        this.items = items; 
    } 
 
    @Override 
    public int getCount() 
    {
        return items.size(); 
    } 
 
    @Override 
    public Object getItem(int position) 
    {
        return items.get(position); 
    } 
 
    @Override 
    public long getItemId(int position) 
    { 
    	// Row ids are the filters' own ids from getId, not their positions in the list.
    	return items.get(position).getId(); 
    } 
 
    @Override 
    public View getView(int position, View convertView, ViewGroup parent) 
    { 
    	View v = convertView; 
        // A new row is inflated only when the ListView offers no recycled view. A recycled row
        // still has its text, tags and listeners set again below, so nothing from its old item
        // remains.
        if (convertView == null) 
        { 
            LayoutInflater inf = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            v = inf.inflate(R.layout.activity_preferencias_item, null);
        } 
        
        final PreferFiltro filtro = items.get(position); 
        
        TextView txtPref = (TextView) v.findViewById(R.id.txtPref); 
        txtPref.setText(filtro.getTexto());
        
        ImageButton btnEditPref = (ImageButton) v.findViewById(R.id.btnEditPref);
        // The filter object is stored on the button as its tag, so a click reads the item the row
        // shows at that moment instead of a position captured earlier.
        btnEditPref.setTag(filtro);
        btnEditPref.setOnClickListener(new View.OnClickListener() 
	    {
    	    @Override
            public void onClick(View view) 
            {
    	    	final long prefIdBD = ((PreferFiltro)view.getTag()).getId();
    	    	final String txtBD = ((PreferFiltro)view.getTag()).getTexto();
    	    	
    			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
    			alert.setTitle("Preferencia");
    			alert.setMessage("Edita el valor y pulsa ok");
    	
    			// Set an EditText view to get user input 
    			final EditText input = new EditText(activity);
    			input.setText(txtBD);
    			alert.setView(input);
    	
    			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
    			{
    				public void onClick(DialogInterface dialog, int whichButton)
    				{
    					// Edited text is uppercased to match how new filters are added, so typing
    					// "gluten" saves "GLUTEN". An emptied field is ignored, so a filter can
    					// never be edited to blank.
    					String aux = input.getText().toString().toUpperCase();
    					if (aux.length() > 0)
    					{
    						((PreferenciasActivity)activity).actualizarPreferencia
    												(prefIdBD, aux);
    					}
    				}
    			});
    	
    			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
    			{
    				public void onClick(DialogInterface dialog, int whichButton) 
    				{
    					// Cancel.
    				}
    			});
    	
    			alert.show();
	    	}
	    });

        // The delete button gets the same tag treatment. The activity then deletes the filter by
        // its database id and reloads the list.
        ImageButton btnDelPref = (ImageButton) v.findViewById(R.id.btnDelPref);
        btnDelPref.setTag(filtro);
        btnDelPref.setOnClickListener(new View.OnClickListener() 
	    {
    	    @Override
            public void onClick(View view) 
            {
    	    	((PreferenciasActivity)activity).eliminarPreferencia
    								(((PreferFiltro)view.getTag()).getId());
	    	}
	    });
 
        return v; 
    } 
}
