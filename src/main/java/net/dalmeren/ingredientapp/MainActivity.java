package net.dalmeren.ingredientapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class MainActivity extends Activity implements View.OnClickListener {

    EditText txtCodigo;
    Button btnBuscar, btnPreferencias, btnActualizarBd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //Asigno los objetos con el layout
        txtCodigo = (EditText) findViewById(R.id.txtCodigo);
        btnBuscar = (Button) findViewById(R.id.btnBuscar);
        btnPreferencias = (Button) findViewById(R.id.btnPreferencias);
        btnActualizarBd = (Button) findViewById(R.id.btnActualizarBd);
        //Listener de los botones
        btnBuscar.setOnClickListener(this);
        btnPreferencias.setOnClickListener(this);
        btnActualizarBd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBuscar:
                buscarProducto(txtCodigo.getText().toString().toUpperCase().trim());
                break;
            case R.id.btnPreferencias:
                startActivity(new Intent(this, PreferenciasActivity.class));
                break;
            case R.id.btnActualizarBd:
                startActivity(new Intent(this, ActualizarBdActivity.class));
                break;
        }
    }

    // Abre el producto encontrado (local o global) o el alta de un producto nuevo con ese codigo
    private void buscarProducto(String codigo) {
        if (codigo.length() <= 0) {
            txtCodigo.setError(getText(R.string.acvty_producto_New_campo_ko));
            return;
        }
        Cursor c = new Producto(this).productoId(codigo);
        boolean encontrado = c != null && c.getCount() > 0;
        if (c != null) c.close();
        Intent intent = new Intent(this, encontrado ? ProductoEncontradoActivity.class : ProductoNuevoActivity.class);
        intent.putExtra("codigo", codigo);
        startActivity(intent);
    }
}
