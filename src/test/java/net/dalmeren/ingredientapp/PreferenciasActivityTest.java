package net.dalmeren.ingredientapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferenciasActivityTest {

    private PreferenciasActivity act;

    private void añadir(String texto) {
        ((EditText) act.findViewById(R.id.txtAddPref)).setText(texto);
        act.findViewById(R.id.btnAddPref).performClick();
    }

    private View fila(int pos) {
        ListView lista = (ListView) act.findViewById(R.id.listaFiltros);
        return lista.getAdapter().getView(pos, null, lista);
    }

    // Comprueba que la lista y la tabla filtros tienen los mismos textos (y ids), en orden
    private void comprobar(String... esperados) {
        ListAdapter adapter = ((ListView) act.findViewById(R.id.listaFiltros)).getAdapter();
        List<String> enLista = new ArrayList<>(), enTabla = new ArrayList<>();
        AdaptadorBD db = new AdaptadorBD(act);
        db.abrir();
        Cursor c = db.obtenerTodosLosFiltros();
        for (int i = 0; c.moveToNext(); i++) {
            enTabla.add(c.getString(1));
            enLista.add(((PreferFiltro) adapter.getItem(i)).getTexto());
            assertEquals(c.getLong(0), adapter.getItemId(i));
        }
        db.cerrar();
        assertEquals(Arrays.asList(esperados), enTabla);
        assertEquals(enTabla, enLista);
        assertEquals(esperados.length, adapter.getCount());
    }

    @Test
    public void añadirEditarYBorrarFiltrosDesdeLaPantalla() {
        act = Robolectric.buildActivity(PreferenciasActivity.class).setup().get();
        añadir("sal");
        añadir("Gluten");
        assertEquals("", ((EditText) act.findViewById(R.id.txtAddPref)).getText().toString());
        añadir("");
        añadir("SAL");
        comprobar("GLUTEN", "SAL");

        // Editar SAL -> azucar; a un texto ya existente o vacío no cambia nada
        String[] textos = {"gluten", "", "azucar"};
        for (String texto : textos) {
            fila(1).findViewById(R.id.btnEditPref).performClick();
            AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
            EditText input = (EditText) shadowOf(dialogo).getView();
            assertEquals("SAL", input.getText().toString());
            input.setText(texto);
            dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        comprobar("AZUCAR", "GLUTEN");

        fila(0).findViewById(R.id.btnDelPref).performClick();
        comprobar("GLUTEN");
    }
}
