/*
 * Screen for managing ingredient filters: the user types text to add a filter, and each list row
 * offers edit and delete. Every change opens the database through AdaptadorBD, writes, then
 * reloads all filters through PreferFiltro.cursorToArrayFiltros and tells the adapter to redraw.
 * Each operation opens the database and closes it again before returning. New and edited filters
 * are uppercased. They are skipped when empty or when the list already contains an equal
 * PreferFiltro.
 */
package net.dalmeren.ingredientapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class  PreferenciasActivity extends Activity implements View.OnClickListener
{
	private ListView lista;
	private EditText txtAddPref;
	private ImageButton btnAddPref; 
	
	private ArrayList<PreferFiltro> arrayFiltros; 
	private AdapterPreferFiltro adapter; 
	
	private AdaptadorBD db;
	
	
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferencias);
        
        
        lista = (ListView) findViewById(R.id.listaFiltros);
        txtAddPref = (EditText) findViewById(R.id.txtAddPref);
        btnAddPref = (ImageButton) findViewById(R.id.btnAddPref);
        
        // Evento para añadir nueva Preferencia - Filtro
        btnAddPref.setOnClickListener(this);
        
        arrayFiltros = new ArrayList<PreferFiltro>(); 
        
        /** Traer todos los filtros de la base de datos y asignarlos
    	 * al array local arrayFiltros
    	 * */
        db = new AdaptadorBD(this);
        // The first load happens here. Every later load goes through actulizarLista.
        db.abrir();
        arrayFiltros = PreferFiltro.
        				cursorToArrayFiltros(db.obtenerTodosLosFiltros(), arrayFiltros);
		db.cerrar(); 
        
        /** Creamos una vista personalizada para el array **/
        adapter = new AdapterPreferFiltro(this, arrayFiltros); 
        lista.setAdapter(adapter); 
    }
    
    @Override 
    public void onClick(View v) 
    { 
    	switch (v.getId()) 
    	{ 
	    case R.id.btnAddPref:
			String Aux = txtAddPref.getText().toString();
			añadirPreferencia(Aux);
			break;
    	}
    }
    
    /**
     * Re-reads every filter, sorted by text because obtenerTodosLosFiltros orders by texto
     * ascending, so the screen follows the database after each write.
     */
    public void actulizarLista()
    {
    	db.abrir();
    	arrayFiltros = PreferFiltro.
    			cursorToArrayFiltros(db.obtenerTodosLosFiltros(), arrayFiltros);
    	db.cerrar();
        adapter.notifyDataSetChanged();
    }

    public boolean añadirPreferencia(String val)
    {
    	boolean res = false;
    	// Uses the input field's current text, uppercased, so "leche" is stored as "LECHE".
    	String s = txtAddPref.getText().toString().toUpperCase();
    	if (s != null && !s.isEmpty())
    	{
    		PreferFiltro addFiltro = new PreferFiltro(s, arrayFiltros.size());
        	// The duplicate check uses ArrayList.contains, so it depends on how PreferFiltro
        	// defines equality. The second constructor argument is just the current list size.
        	if (!arrayFiltros.contains(addFiltro))
    		{
    			db.abrir();
        		long id = db.insertarFiltro(s);
        		db.cerrar();
    			
        		// insertarFiltro returns -1 on failure. Only a positive row id refreshes the list,
        		// shows the toast and clears the input field.
        		if (id > 0)
        		{
        			res = true;
        			actulizarLista();
                    Toast.makeText(this, "Preferencia añadida ", Toast.LENGTH_SHORT).show();
        			txtAddPref.setText("");
        		}
    		}
    	}
    	return res;
    }

    public boolean eliminarPreferencia(long pos)
    {
    	boolean res = false;
    	db.abrir();
    	// borrarFiltro is true only when a row with that id was actually deleted. Otherwise
    	// nothing is shown or reloaded.
    	if (db.borrarFiltro(pos) )
    	{
            Toast.makeText(this, "Preferencia eliminada", Toast.LENGTH_SHORT).show();
        	actulizarLista();
    	}
		db.cerrar();
		return res;
    }
    
    public boolean actualizarPreferencia(long pos, String val)
    {
    	boolean res = false;
    	if (val != null && !val.isEmpty())
    	{
    		// Runs the same duplicate test as adding. Renaming a filter to text another filter
    		// already has is skipped without touching the database.
    		PreferFiltro addFiltro = new PreferFiltro(val, arrayFiltros.size());
        	if (!arrayFiltros.contains(addFiltro))
    		{
    			db.abrir();
    			if (db.actualizarFiltro(pos, val))
    			{
        			res = true;
        			actulizarLista();
                    Toast.makeText(this, "Preferencia actualizada", Toast.LENGTH_SHORT).show();
        			txtAddPref.setText("");
        		}
    			db.cerrar();
        	}
    	}
    	return res;
    }
}
