package net.dalmeren.ingredientapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ProductoNuevoActivity extends Activity implements View.OnClickListener {

    //Attributes
    //Layout
    TextView txtCodigoProd;
    EditText txtDescProd, txtIngreProd;
    Button btnCancel, btnListo;
    ImageButton speakButtonDesc, speakButtonIngr;
    /**
     * These codes only have to differ from each other and from any other request code this
     * activity uses. onActivityResult tells the two targets apart by them.
     */
    private final static int VOICE_RECOGNITION_REQUEST_CODE_DESCRIPCION = 1234, VOICE_RECOGNITION_REQUEST_CODE_INGREDIENTES = 4321;
    private AdaptadorBD db;
    String codigo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_producto_nuevo);
        //Asigno los objetos con el layout
        speakButtonDesc = (ImageButton) findViewById(R.id.btn_speak_desc);
        speakButtonIngr = (ImageButton) findViewById(R.id.btn_speak_ingred);
        //Voice recognition option
        // Checamos si tenemos soporte para el reconocimiento de voz
        PackageManager pm = getPackageManager();

        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

        // Without an activity that handles speech recognition the buttons are disabled and get no
        // listener, so startVoiceRecognitionActivity is only reached when a recognizer exists.
        if (activities.size() == 0) {
            // Si no tenemos la aplicacion de reconocimiento de voz
            speakButtonDesc.setEnabled(false);
            speakButtonIngr.setEnabled(false);
        }
        else {
            // configuramos el listener del boton
            speakButtonDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Llamada a actividad reconocimiento
                    startVoiceRecognitionActivity(VOICE_RECOGNITION_REQUEST_CODE_DESCRIPCION, getString(R.string.acvty_producto_DescripcionProd));
                }
            });
            speakButtonIngr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Llamada a actividad reconocimiento
                    startVoiceRecognitionActivity(VOICE_RECOGNITION_REQUEST_CODE_INGREDIENTES, getString(R.string.acvty_producto_IngredientesHint));
                }
            });
        }

        db = new AdaptadorBD(this);

        //Asigno los objetos con el layout
        txtCodigoProd = (TextView) findViewById(R.id.txtCodigoProd);
        txtDescProd = (EditText) findViewById(R.id.txtDescProd);
        txtIngreProd = (EditText) findViewById(R.id.txtIngreProd);
        btnCancel = (Button)findViewById(R.id.btnCancel);
        btnListo = (Button)findViewById(R.id.btnListo);
        //Listener de los botones
        btnCancel.setOnClickListener(this);
        btnListo.setOnClickListener(this);

        //Obtener el codigo del bundle
        codigo = getIntent().getExtras().getString("codigo");
        //Visualizar en el TextView
        txtCodigoProd.setText(codigo);
    }

    /**
     * Lanza la actividad de reconocimiento de voz con el request code y el texto indicados
     */
    private void startVoiceRecognitionActivity(int VoiceId, String ExtraPrompt) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, ExtraPrompt);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Asking for one result makes the recognizer return only its best match.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        startActivityForResult(intent, VoiceId);
    }

    @Override
    public void onClick (View v){
        switch (v.getId()){
            case R.id.btnCancel:
                finActivity();
                break;
            case R.id.btnListo:
                // Nothing is saved or opened unless both the description and the ingredients are
                // filled in; on a failed check the activity stays open so the field errors remain
                // visible.
                if (guardarProductoLocal()) {
                    mostrarProductoEncontrado(txtCodigoProd.getText().toString().toUpperCase().trim());
                    finActivity();
                }
                break;
        }

    }
    private void finActivity() {
        //Termina la actividad
        finish();
    }
    private boolean guardarProductoLocal () {
        boolean res = true;
        // The code is read back from the TextView that onCreate filled from the "codigo" extra. It
        // is upper-cased and trimmed the same way it is later passed to
        // ProductoEncontradoActivity, so both screens use the same key.
        String CodigoProd = txtCodigoProd.getText().toString().toUpperCase().trim();
        String DescProd = txtDescProd.getText().toString().toUpperCase().trim();
        String IngreProd = txtIngreProd.getText().toString().toUpperCase().trim();

        // Both fields are checked before returning, so both errors are shown together rather than
        // one at a time.
        if (DescProd.length() <= 0) {
            txtDescProd.setError(getText(R.string.acvty_producto_New_campo_ko));
            res = false;
        }
        if (IngreProd.length() <= 0) {
            txtIngreProd.setError(getText(R.string.acvty_producto_New_campo_ko));
            res = false;
        }
        if (res) {
            // An empty code passes validation but skips the insert, so the method returns true
            // without saving anything.
            if (CodigoProd.length() > 0 && DescProd.length() > 0 && IngreProd.length() > 0) {
                //Abrir BD
                db.abrir();
                // Vamos a insertar el Producto en BD local
                if (db.insertarProductoLocal(CodigoProd , DescProd , IngreProd ,"") > 0)
                    res = true;
                else
                    res = false;
                //Cerramos BD
                db.cerrar();
            }
        }
        return res;
    }

    public void mostrarProductoEncontrado (String codigo) {
        Intent intentProdEnc = new Intent(this, ProductoEncontradoActivity.class);
        Bundle b = new Bundle();
        b.putString("codigo", codigo); //Codigo del producto
        intentProdEnc.putExtras(b); //Pasamos el codigo a la siguiente actividad
        startActivity(intentProdEnc);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        // A cancelled or failed recognition leaves both fields untouched.
        if (resultCode == RESULT_OK) {
            // Obtenemos los resultados del reconocimiento
            ArrayList<String> matches =
                    intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // With EXTRA_MAX_RESULTS set to 1 this list normally holds a single match, so joining
            // the entries gives that one phrase. Several matches would be joined with no
            // separator.
            StringBuilder builder = new StringBuilder();

            for (String s : matches) {
                builder.append(s);
            }

            String resVoice = builder.toString();

            // Recognised text is upper-cased to match the form in which guardarProductoLocal
            // stores the fields.
            resVoice = resVoice.toUpperCase();
            // Si el request code es 1234, mostramos el resultado en la descripcion
            if (requestCode == VOICE_RECOGNITION_REQUEST_CODE_DESCRIPCION) {
                //Asignamos el resultado del reconocimiento a la descripcion
                txtDescProd.setText(resVoice);
            }
            // The request code decides which field gets the text. Each click passes its own code,
            // so the two fields never overwrite each other.
            if (requestCode == VOICE_RECOGNITION_REQUEST_CODE_INGREDIENTES) {
                //Asignamos el resultado del reconocimiento a los ingredientes
                txtIngreProd.setText(resVoice);
            }
        }
    }
}
