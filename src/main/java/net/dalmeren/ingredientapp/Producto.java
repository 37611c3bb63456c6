/*
 * Holds one product's fields and looks products up by code: first in the local table, then in the
 * global one. It also checks a product's ingredient text against the user's saved filters. Both
 * operations open and close their own AdaptadorBD, so they need the Context constructor. The
 * no-argument constructor leaves db unset.
 */
package net.dalmeren.ingredientapp;

import android.content.Context;
import android.database.Cursor;

public class Producto {
		
	private AdaptadorBD db;
	private final Context context;
	private int id;
	private String codigo;
	private String descripcion;
	private String ingredientes;
	private String fabricante;
	
	public Producto(Context ctx)
	{
		context =  ctx;
		db = new AdaptadorBD(context);
	}
	
	public Producto()
	{
		context =  null;
	}
	
	
	public int getId() {
		return id;
	}
	public void setId(int value) {
		this.id = value;
	}
	
	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String value) {
		this.codigo = value;
	}
	
	public void setDescripcion(String value) {
		this.descripcion = value;
	}
	public String getDescripcion() {
		return descripcion;
	}
	
	public void setIngredientes(String value) {
		this.ingredientes = value;
	}
	public String getIngredientes() {
		return ingredientes;
	}

	public void setFabricante(String value) {
		this.fabricante = value;
	}
	public String getFabricante() {
		return fabricante;
	}
	
	
	public Cursor productoId(String codigo)
	{
        db.abrir();
		Cursor c = db.buscarProductoLocal(codigo);
		// buscarProductoLocal has already moved to the first row, so this call only reports
		// whether any row matched. When none did, the empty cursor is closed and the global table
		// is tried.
		if (!c.moveToFirst())
		{
			c.close();
			c = db.buscarProductoGlobal(codigo);
		}
        db.cerrar();
        return c;
	}
	
	// Comprobar que el producto NO tiene ingredientes vetados por las preferencias
	public boolean cumplePreferencias (String ingredientes)
	{
		boolean res = true;
		String filtro;
        
		db.abrir();

		Cursor curPrefs = db.obtenerTodosLosFiltros();
		if (curPrefs.moveToFirst())
		{
			do
			{
				filtro = curPrefs.getString(1);
				// Column 1 is the filter text. The test is a plain, case-sensitive substring
				// check: with the filter "LECHE", the ingredients "HARINA, LECHE" fail. The loop
				// stops at the first match, and with no filters saved the result stays true.
				if (ingredientes.contains(filtro))
				{
					res = false;
				}
			} while(curPrefs.moveToNext() && res);
		}
		curPrefs.close();

		db.cerrar();
		return res;
	}
}
