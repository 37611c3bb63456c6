package net.dalmeren.ingredientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import stubs.ProductosNube;

@RunWith(RobolectricTestRunner.class)
public class ActualizarBdActivityTest {

    private HttpServer nube;
    private String url;
    private AdaptadorBD db;

    @Before
    public void preparar() throws Exception {
        nube = ProductosNube.iniciar(0);
        url = "http://127.0.0.1:" + nube.getAddress().getPort() + "/api/ProductosApi";
        System.setProperty("productos.nube.url", url);
        // Otro usuario ya ha compartido N1
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        try (OutputStream os = con.getOutputStream()) {
            os.write("{\"codigo\":\"N1\",\"descripcion\":\"PAN\",\"ingredientes\":\"HARINA\"}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(201, con.getResponseCode());

        db = new AdaptadorBD(RuntimeEnvironment.getApplication());
        db.abrir();
        db.insertarProductoLocal("L1", "LECHE", "LECHE ENTERA", "");
        db.insertarProductoLocal("N1", "PAN DE MOLDE", "HARINA, SAL", "");
        db.setUltimaActualizacion("01/01/2020");
        db.cerrar();
    }

    @After
    public void parar() {
        nube.stop(0);
        System.clearProperty("productos.nube.url");
    }

    private static void esperar(BooleanSupplier condicion) throws InterruptedException {
        for (int i = 0; i < 500 && !condicion.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condicion.getAsBoolean());
    }

    private static String texto(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private void comprobarEstado(Activity act, String fecha, String nube, String disp, String pendRec, String pendComp) {
        assertEquals(fecha, texto(act, R.id.txtUltAct));
        assertEquals(nube, texto(act, R.id.txtTotalProdsNube));
        assertEquals(disp, texto(act, R.id.txtTotalProdsDisp));
        assertEquals(pendRec, texto(act, R.id.txtProdsPendRec));
        assertEquals(pendComp, texto(act, R.id.txtPendCompartir));
    }

    @Test
    public void actualizarCompartirLosLocalesYRecibeLosDeLaNube() throws Exception {
        Activity act = Robolectric.buildActivity(ActualizarBdActivity.class).setup().get();
        esperar(() -> texto(act, R.id.txtTotalProdsNube).equals("1"));
        comprobarEstado(act, "01/01/2020", "1", "0", "1", "2");

        act.findViewById(R.id.btnActualizar).performClick();
        esperar(() -> texto(act, R.id.txtTotalProdsDisp).equals("2"));
        comprobarEstado(act, new SimpleDateFormat("dd/MM/yyyy").format(new Date()), "2", "2", "0", "1");

        db.abrir();
        Cursor local = db.obtenerTodosLosProductosLocal();
        assertEquals(1, local.getCount());
        assertEquals("N1", local.getString(1));
        assertEquals("PAN", db.buscarProductoGlobal("N1").getString(1));
        assertEquals("LECHE ENTERA", db.buscarProductoGlobal("L1").getString(2));
        db.cerrar();
    }

    @Test
    public void sinServicioNoSePierdenLosProductosLocales() throws Exception {
        nube.stop(0);
        Activity act = Robolectric.buildActivity(ActualizarBdActivity.class).setup().get();
        esperar(() -> texto(act, R.id.txtPendCompartir).equals("2"));

        act.findViewById(R.id.btnActualizar).performClick();
        String recibir = act.getString(R.string.acvty_actualizarDb_Recibir);
        esperar(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing()
                && shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith(recibir));
        db.abrir();
        assertEquals(2, db.numProductosLocal());
        assertEquals(0, db.numProductosGlobal());
        db.cerrar();
    }
}
