package net.dalmeren.ingredientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProductoActivitiesTest {

    private static <T extends Activity> T abrir(Class<T> clase, String codigo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), clase);
        intent.putExtra("codigo", codigo);
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    private ProductoNuevoActivity abrir(String codigo) {
        return abrir(ProductoNuevoActivity.class, codigo);
    }

    private void rellenar(Activity act, String desc, String ingre) {
        ((EditText) act.findViewById(R.id.txtDescProd)).setText(desc);
        ((EditText) act.findViewById(R.id.txtIngreProd)).setText(ingre);
        act.findViewById(R.id.btnListo).performClick();
    }

    private long numLocales(Activity act) {
        AdaptadorBD db = new AdaptadorBD(act);
        db.abrir();
        long n = db.numProductosLocal();
        db.cerrar();
        return n;
    }

    @Test
    public void listoGuardaElProductoYAbreProductoEncontrado() {
        ProductoNuevoActivity act = abrir("P5");
        assertEquals("P5", ((TextView) act.findViewById(R.id.txtCodigoProd)).getText().toString());
        rellenar(act, " leche ", "leche, sal ");

        Intent abierto = shadowOf(act).getNextStartedActivity();
        assertEquals(ProductoEncontradoActivity.class.getName(), abierto.getComponent().getClassName());
        assertEquals("P5", abierto.getStringExtra("codigo"));
        assertTrue(act.isFinishing());
        Cursor c = new Producto(act).productoId("P5");
        assertEquals("LECHE", c.getString(1));
        assertEquals("LECHE, SAL", c.getString(2));
    }

    @Test
    public void camposVaciosOCodigoRepetidoNoGuardanNada() {
        ProductoNuevoActivity act = abrir("P6");
        rellenar(act, " ", "");
        assertNotNull(((EditText) act.findViewById(R.id.txtDescProd)).getError());
        assertNotNull(((EditText) act.findViewById(R.id.txtIngreProd)).getError());
        assertEquals(0, numLocales(act));
        assertNull(shadowOf(act).getNextStartedActivity());
        assertFalse(act.isFinishing());

        AdaptadorBD db = new AdaptadorBD(act);
        db.abrir();
        db.insertarProductoLocal("P6", "A", "B", "");
        db.cerrar();
        ProductoNuevoActivity otra = abrir("P6");
        rellenar(otra, "C", "D");
        assertEquals(1, numLocales(otra));
        assertNull(shadowOf(otra).getNextStartedActivity());
        assertFalse(otra.isFinishing());

        otra.findViewById(R.id.btnCancel).performClick();
        assertTrue(otra.isFinishing());
    }

    @Test
    public void elDictadoVaAlCampoQueLoPidio() {
        ResolveInfo reconocedor = new ResolveInfo();
        reconocedor.activityInfo = new ActivityInfo();
        reconocedor.activityInfo.packageName = "reconocedor";
        reconocedor.activityInfo.name = "Reconocedor";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), reconocedor);
        ProductoNuevoActivity act = abrir("P7");
        ShadowActivity sombra = shadowOf(act);
        EditText desc = (EditText) act.findViewById(R.id.txtDescProd);
        EditText ingre = (EditText) act.findViewById(R.id.txtIngreProd);

        act.findViewById(R.id.btn_speak_ingred).performClick();
        ShadowActivity.IntentForResult pedido = sombra.getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, pedido.intent.getAction());
        Intent resultado = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("harina de trigo")));
        sombra.receiveResult(pedido.intent, Activity.RESULT_OK, resultado);
        assertEquals("HARINA DE TRIGO", ingre.getText().toString());
        assertEquals("", desc.getText().toString());

        act.findViewById(R.id.btn_speak_desc).performClick();
        pedido = sombra.getNextStartedActivityForResult();
        sombra.receiveResult(pedido.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", desc.getText().toString());
        act.findViewById(R.id.btn_speak_desc).performClick();
        sombra.receiveResult(sombra.getNextStartedActivityForResult().intent, Activity.RESULT_OK, resultado);
        assertEquals("HARINA DE TRIGO", desc.getText().toString());
    }

    @Test
    public void sinReconocedorLosBotonesDeVozEstanDesactivados() {
        ProductoNuevoActivity act = abrir("P8");
        assertFalse(act.findViewById(R.id.btn_speak_desc).isEnabled());
        assertFalse(act.findViewById(R.id.btn_speak_ingred).isEnabled());
    }

    private String texto(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private void comprobarFiltros(Activity act, int imagen, int mensaje) {
        ImageView img = (ImageView) act.findViewById(R.id.imgPrefsFiltros);
        assertEquals(imagen, shadowOf(img.getDrawable()).getCreatedFromResId());
        assertEquals(act.getString(mensaje), texto(act, R.id.txtPrefsFiltros));
    }

    @Test
    public void muestraElProductoYSiCumpleLosFiltros() {
        AdaptadorBD db = new AdaptadorBD(RuntimeEnvironment.getApplication());
        db.abrir();
        db.insertarProductoLocal("L1", "GALLETAS", "HARINA, AZUCAR", "");
        db.insertarProductoGlobal(3, "G1", "PAN", "HARINA, SAL", "");
        db.insertarFiltro("LECHE");
        db.cerrar();

        Activity act = abrir(ProductoEncontradoActivity.class, "L1");
        assertEquals("L1", texto(act, R.id.txtCodigoProdDb));
        assertEquals("GALLETAS", texto(act, R.id.txtDescProdDb));
        assertEquals("HARINA, AZUCAR", texto(act, R.id.txtIngreProdDb));
        comprobarFiltros(act, R.drawable.ic_action_ok, R.string.acvty_producto_Enc_Pref_ok);

        db.abrir();
        db.insertarFiltro("AZUCAR");
        db.cerrar();
        comprobarFiltros(abrir(ProductoEncontradoActivity.class, "L1"), R.drawable.ic_action_ko, R.string.acvty_producto_Enc_Pref_ko);

        Activity global = abrir(ProductoEncontradoActivity.class, "G1");
        assertEquals("PAN", texto(global, R.id.txtDescProdDb));
        assertEquals("HARINA, SAL", texto(global, R.id.txtIngreProdDb));
        comprobarFiltros(global, R.drawable.ic_action_ok, R.string.acvty_producto_Enc_Pref_ok);
    }
}
