/*
 * Shows the product whose code arrives in the launching Intent's "codigo" extra: its code,
 * description and ingredients. An icon and a message tell whether the ingredients avoid every
 * filter the user saved. The data comes from Producto, which searches the local product table
 * before the global one and then tests the ingredient text against the filters.
 */
package net.dalmeren.ingredientapp;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class ProductoEncontradoActivity extends Activity
{
	String codigo = "";
	Producto prod;
	
	TextView txtCodigoProdDb;
	TextView txtDescProdDb;
	TextView txtIngreProdDb;
	
	ImageView imgPrefsFiltros;
	TextView txtPrefsFiltros;
	
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_producto_encontrado);
        prod = new Producto(this);

        txtCodigoProdDb = (TextView)findViewById(R.id.txtCodigoProdDb);
        txtDescProdDb = (TextView)findViewById(R.id.txtDescProdDb);
        txtIngreProdDb = (TextView)findViewById(R.id.txtIngreProdDb);
        imgPrefsFiltros = (ImageView)findViewById(R.id.imgPrefsFiltros);
        txtPrefsFiltros = (TextView)findViewById(R.id.txtPrefsFiltros);

        // The Intent must carry extras holding "codigo". The lookup runs straight away.
        codigo = getIntent().getExtras().getString("codigo");
        cargarDatosDb(codigo);
    }
    

    private void cargarDatosDb(String codigo)
    {
        Cursor CursorProd = prod.productoId(codigo);

        // Columns 0 to 2 are codigo, descripcion and ingredientes, in the order the buscarProducto
        // methods select them. They are read from the first row, where the search left the cursor,
        // so a matching product must exist.
        txtCodigoProdDb.setText(CursorProd.getString(0));
        txtDescProdDb.setText(CursorProd.getString(1));
        txtIngreProdDb.setText(CursorProd.getString(2));
        
        // True only when no filter text appears in the ingredients, which selects the ok icon and
        // string. Any match selects the ko pair.
        if (prod.cumplePreferencias(CursorProd.getString(2)) )
        {
        	// Produccto libre de preferencias/filtros
        	Drawable draw = getResources().getDrawable(R.drawable.ic_action_ok);
        	
            imgPrefsFiltros.setImageDrawable(draw);
            txtPrefsFiltros.setText(getString(R.string.acvty_producto_Enc_Pref_ok));
        }
        else
        {
        	// Produccto no libre de preferencias/filtros
        	Drawable draw = getResources().getDrawable(R.drawable.ic_action_ko);
        	
        	imgPrefsFiltros.setImageDrawable(draw);
            txtPrefsFiltros.setText(getString(R.string.acvty_producto_Enc_Pref_ko));
        }
        CursorProd.close();
    }
}
