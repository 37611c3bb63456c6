package net.dalmeren.ingredientapp;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Un filtro de preferencias: el texto de un ingrediente no deseado y su id en la tabla filtros.
 */
public class PreferFiltro {

	private final String texto;
	private final long id;

	public PreferFiltro(String texto, long id)
	{
		this.texto = texto;
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public String getTexto() {
		return texto;
	}

	// Dos filtros son iguales si tienen el mismo texto (comprobación de duplicados)
	@Override
	public boolean equals(Object o)
	{
		return o instanceof PreferFiltro && texto.equals(((PreferFiltro) o).texto);
	}

	@Override
	public int hashCode()
	{
		return texto.hashCode();
	}

	// Vacía y rellena la lista dada con las filas del cursor (_id, texto) y devuelve la misma lista
	public static ArrayList<PreferFiltro> cursorToArrayFiltros(Cursor c, ArrayList<PreferFiltro> lista)
	{
		lista.clear();
		if (c.moveToFirst())
		{
			do
			{
				lista.add(new PreferFiltro(c.getString(1), c.getLong(0)));
			} while (c.moveToNext());
		}
		c.close();
		return lista;
	}
}
