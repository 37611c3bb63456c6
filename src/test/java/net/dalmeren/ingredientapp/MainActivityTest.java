package net.dalmeren.ingredientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Intent buscar(MainActivity main, String codigo) {
        ((EditText) main.findViewById(R.id.txtCodigo)).setText(codigo);
        main.findViewById(R.id.btnBuscar).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void buscarAbreProductoNuevoOEncontradoSegunLaTablaLocal() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdaptadorBD db = new AdaptadorBD(main);
        db.abrir();
        db.insertarProductoLocal("P1", "LECHE", "LECHE ENTERA", "");
        db.cerrar();

        Intent nuevo = buscar(main, " x9 ");
        assertEquals(ProductoNuevoActivity.class.getName(), nuevo.getComponent().getClassName());
        assertEquals("X9", nuevo.getStringExtra("codigo"));

        Intent encontrado = buscar(main, "p1");
        assertEquals(ProductoEncontradoActivity.class.getName(), encontrado.getComponent().getClassName());
        assertEquals("P1", encontrado.getStringExtra("codigo"));

        assertNull(buscar(main, "  "));
        assertNotNull(((EditText) main.findViewById(R.id.txtCodigo)).getError());
    }

    @Test
    public void losOtrosBotonesAbrenPreferenciasYActualizacion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity sombra = shadowOf(main);
        main.findViewById(R.id.btnPreferencias).performClick();
        assertEquals(PreferenciasActivity.class.getName(), sombra.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnActualizarBd).performClick();
        assertEquals(ActualizarBdActivity.class.getName(), sombra.getNextStartedActivity().getComponent().getClassName());
    }
}
