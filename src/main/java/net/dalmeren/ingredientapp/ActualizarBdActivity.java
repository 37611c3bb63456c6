/*
 * Synchronizes a local product database with a remote REST product service and shows counts of
 * products in the cloud, already stored, pending to receive and pending to share. On creation it
 * opens the local database and runs a status task that reads the local counts and last update
 * date, then asks the service for its total. Pressing the button starts a chain of tasks, each
 * started from the previous one's onPostExecute. The chain uploads local products one by one,
 * downloads global products newer than the last received id, inserts them locally, stamps today's
 * date and reruns the status task. The tasks share the activity's count fields, the downloaded
 * product array and the single pDialog field, which each task creates in onPreExecute and clears
 * when it finishes or is cancelled.
 */
package net.dalmeren.ingredientapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActualizarBdActivity extends Activity {

    /*------- Actividades Asíncronas -------*/
    //Comprobación y actualización de estado
    TareaAsincEstadoActulizacion stActualizacion;
    //Envío de pruductos locales
    TareaAsincEnviarProdsLocal envProdsLocal;
    //Recibir productos globales
    TareaAsincRecibirProdsGlobal rebProdsGlobal;
    //Insertar en BD los productos nuevos
    TareaAsincInsertarProductosNuevos insNuevosProds;

    //Elementos gráficos
    TextView txtUltAct;
    ImageView btnActualizar;
    /**
     * Shows cloud total minus global products already stored locally, i.e. how many are still to
     * be received.
     */
    TextView txtProdsPendRec;
    /**
     * Shows how many locally created products have not yet been accepted by the service.
     */
    TextView txtPendCompartir;
    TextView txtTotalProdsNube;
    TextView txtTotalProdsDisp;
    //Diálogo de progreso
    ProgressDialog pDialog;

    //Datos de la BD
    private AdaptadorBD db;              //BD local
    /**
     * Filled by the receive task on its background thread and read by the insert task; stays null
     * until the first successful receive.
     */
    private Producto[] productos = null; //Productos actuales
    /**
     * Count of global products already stored locally, read in the status task's onPreExecute; it
     * is the baseline for the pending-to-receive figure.
     */
    int numProdsGlobal;      //Número de productos totales globales
    int numProdsLocal;       //Número de productos locales
    String ultimaActualizacion;  //Fecha última actualización
    /**
     * Cloud total from the last count request; it becomes 0 whenever that request fails.
     */
    int numProdsGlobalNube; //Número de productos totales globales nube
    /**
     * Last received product id from the local database, sent as the id query parameter so only
     * newer products are downloaded.
     */
    int ultimoProdRecibido;
    //Dirección base del servicio de productos en la nube (propiedad productos.nube.url)
    private final String urlNube = System.getProperty("productos.nube.url",
            "http://productos-nube.example/api/ProductosApi");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actualizar_bd);

        //Recuperar elementos graficos y mostrar info
        txtUltAct = (TextView) findViewById(R.id.txtUltAct);
        btnActualizar = (ImageView) findViewById(R.id.btnActualizar); //Botón
        txtTotalProdsNube = (TextView) findViewById(R.id.txtTotalProdsNube);
        txtTotalProdsDisp = (TextView) findViewById(R.id.txtTotalProdsDisp);
        txtProdsPendRec = (TextView) findViewById(R.id.txtProdsPendRec);
        txtPendCompartir = (TextView) findViewById(R.id.txtPendCompartir);

        //Abrir BD
        db = new AdaptadorBD(this);
        // The adapter must be open before execute() below, because AsyncTask runs onPreExecute
        // synchronously on this thread and that method reads counts from the database.
        db.abrir();

        //Comprobar estado de actualización
        stActualizacion = new TareaAsincEstadoActulizacion();
        // Runs as soon as the screen is built so the counts appear without any user action.
        stActualizacion.execute();

        //Pusado boton de actualización -> envio de productos locales
        btnActualizar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // A new task is created on each click because an AsyncTask instance can be
                    // executed only once.
                    envProdsLocal = new TareaAsincEnviarProdsLocal();
                    envProdsLocal.execute();
                } catch (Exception ex) {
                    Log.e("TareaAsincEnviarProdsLocal","Error!", ex);
                }
            }
        });
    }

    //Conocer número de productos totales en la nube
    private int numProdsGlobalNube() {
        // Blocking network call, so it is only called from doInBackground of the upload and status
        // tasks.
        HttpClient httpClient = new DefaultHttpClient();
        int resul;
        try {
            // URL encoding turns the braces into %7B and %7D, so the request goes to urlNube +
            // "/%7Bcount%7D".
            String uri = urlNube + "/" + URLEncoder.encode("{count}", "UTF-8");
            HttpGet get = new HttpGet(uri);
            get.setHeader("content-type", "application/json");
            HttpResponse resp = httpClient.execute(get);
            // The response body must be a bare integer; a non-numeric body or a network error
            // lands in the catch and yields 0.
            resul = Integer.parseInt(EntityUtils.toString(resp.getEntity()));
        } catch(Exception ex) {
            Log.e("ServicioRest","Error!", ex);
            resul = 0;
        }
        return resul;
    }

    /*------------------------------------------------------------------------------------------*/
    /* Tarea Asíncrona que envía los productos locales a la nube                                */
    /*------------------------------------------------------------------------------------------*/
    private class TareaAsincEnviarProdsLocal extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean resul = true;
            Cursor prodsLoc = null;

            try {
                //Obtenemos los productos locales
                prodsLoc = db.obtenerTodosLosProductosLocal();

                //Comprobación de que se obtienen bien de la BD
                if (prodsLoc != null && prodsLoc.moveToFirst()) {
                    do {
                        //Compartir producto individual con la nube
                        if(compartirProducto(prodsLoc.getString(1),
                                             prodsLoc.getString(2),
                                             prodsLoc.getString(3))) {
                            //Si se ha compartido correctamente, lo borramos de la BD local
                            db.borrarProductoLocal(prodsLoc.getLong(0));
                            // Each accepted product advances the bar by one toward the maximum set
                            // in onPreExecute.
                            publishProgress(1);
                        }

                        //En caso de cancelar tarea
                        if (isCancelled()) break;

                        //Mover a siguiente producto en la lista
                    } while (prodsLoc.moveToNext());
                }

                //Obtenemos el número de productos en la nube, ya con los compartidos
                numProdsGlobalNube = numProdsGlobalNube();
            } catch(Exception ex) {
                Log.e("TareaAsincEnviarProdsLocal","Error!", ex);
            } finally {
                // The cursor is closed in finally so it is released even when an upload or
                // database call throws.
                if (prodsLoc != null) prodsLoc.close();
            }
            return resul;
        }
        //Avance del diálogo de progreso
        protected void onProgressUpdate(Integer... values) {
            int progreso = values[0];
            // Runs on the UI thread, where the dialog may be touched.
            pDialog.incrementProgressBy(progreso);
        }
        //Inicialización
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ActualizarBdActivity.this);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setMessage(getText(R.string.acvty_actualizarDb_Compartir));
            pDialog.setCancelable(true);
            // Uses the local count from the last status run; e.g. 3 local products gives a bar
            // from 0 to 3.
            pDialog.setMax(numProdsLocal);
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) interrupts the background thread; AsyncTask then calls
                    // onCancelled instead of onPostExecute.
                    TareaAsincEnviarProdsLocal.this.cancel(true);
                }
            });
            pDialog.setProgress(0);
            pDialog.show();
        }
        //Finalización
        protected void onPostExecute(Boolean result) {
            pDialog.dismiss();
            pDialog = null;
            if(result) {
                // Re-read because accepted products were deleted; e.g. 3 pending with 1 rejected
                // leaves 1.
                numProdsLocal = (int)db.numProductosLocal();
                txtTotalProdsNube.setText("" + numProdsGlobalNube);
                // For example 120 in the cloud and 100 stored locally shows 20 pending to receive.
                txtProdsPendRec.setText("" + (numProdsGlobalNube - numProdsGlobal));
                txtPendCompartir.setText("" + numProdsLocal);
                //Despues de compartir los productos comprobación de actualizaciones
                rebProdsGlobal = new TareaAsincRecibirProdsGlobal();
                rebProdsGlobal.execute();
            }
        }
        //Cancelación
        protected void onCancelled() {
            // Reached instead of onPostExecute after cancellation, so the dialog is dismissed here
            // and the chain stops.
            pDialog.dismiss();
            pDialog = null;
        }

        //Conexión y envío de petición POST para cada producto local
        private boolean compartirProducto(String codigo, String descripcion, String ingredientes) {
            boolean resul;
            HttpClient httpClient = new DefaultHttpClient();
            // Products are created with a POST of one JSON object to the service base URL.
            HttpPost post = new HttpPost(urlNube);
            post.setHeader("content-type", "application/json");
            try {
                //Construir objeto JSON
                JSONObject dato = new JSONObject();
                dato.put("codigo", codigo);
                dato.put("descripcion", descripcion);
                dato.put("ingredientes", ingredientes);
                //Insertar en la entrada
                StringEntity entity = new StringEntity(dato.toString(), "UTF-8");
                post.setEntity(entity);

                HttpResponse resp = httpClient.execute(post);

                int estado = resp.getStatusLine().getStatusCode();

                // Only 201 counts as success; any other status, such as 200 or 409, returns false
                // and keeps the product locally.
                resul = (estado == 201);

            } catch(Exception ex){
                Log.e("ServicioRest","Error!", ex);
                resul = false;
            }
            return resul;
        }
    }

    /*------------------------------------------------------------------------------------------*/
    /* Tarea Asíncrona que Comprueba el estado de la base de datos                              */
    /*------------------------------------------------------------------------------------------*/
    private class TareaAsincEstadoActulizacion extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Only the network count runs here; the local database reads are done in onPreExecute on
         * the UI thread.
         */
        protected Boolean doInBackground(Void... params) {
            try {
                numProdsGlobalNube = numProdsGlobalNube();
            }
            catch(Exception ex) {
                Log.e("TareaAsincEstadoActulizacion","Error!", ex);
            }
            //En caso de cancelar tarea
            if (isCancelled()) return false;
            else return true;
        }

        //Actualización no cuantificable
        protected void onProgressUpdate(Integer... values) {

        }

        //Inicialización del asyntask
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ActualizarBdActivity.this);
            pDialog.setTitle(getText(R.string.acvty_actualizarDb_CalcStatus));
            pDialog.setMessage(getText(R.string.acvty_actualizarDb_CalcStatusWhile));
            // Indeterminate because this task publishes no progress.
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(true);
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    TareaAsincEstadoActulizacion.this.cancel(true);
                }
            });
            // Shown before the database reads below, so the dialog is already up while they run on
            // the UI thread.
            pDialog.show();
            //Preparativos previos
            try {
                //Obtenemos los productos globales guardados en la BD local
                numProdsGlobal = (int)db.numProductosGlobal();
                //Namero de productos locales
                numProdsLocal = (int) db.numProductosLocal();
                //Obtenemos la ultima fecha de actualización de la BD local
                ultimaActualizacion = db.getUltimaActualizacion();
            }
            catch(Exception ex) {
                Log.e("TareaAsincEstadoActulizacion","Error!", ex);
            }
        }

        //Finalización del async task
        protected void onPostExecute(Boolean result) {
            pDialog.dismiss();
            pDialog = null;
            //Si terminó correctamente escribimos los datos recuperados
            if (result) {
                // Fields are only written on success; otherwise the previous text stays on screen.
                txtUltAct.setText(ultimaActualizacion);
                txtTotalProdsNube.setText("" + numProdsGlobalNube);
                txtTotalProdsDisp.setText("" + numProdsGlobal);
                txtProdsPendRec.setText("" + (numProdsGlobalNube - numProdsGlobal));
                txtPendCompartir.setText("" + numProdsLocal);
            }
        }

        //Cancelación
        protected void onCancelled() {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /*------------------------------------------------------------------------------------------*/
    /* Tarea Asíncrona que recibe de la nube los productos de BBDD global más recientes          */
    /*------------------------------------------------------------------------------------------*/
    private class TareaAsincRecibirProdsGlobal extends AsyncTask<Void, Integer, Boolean> {


        protected Boolean doInBackground(Void... params) {
            boolean resul = true;

            HttpClient httpClient = new DefaultHttpClient();
            try {
                //Solicitar productos a partir de un ID determinado
                String uri = urlNube + "/" +
                        URLEncoder.encode("{from}", "UTF-8");
                // For last received id 57 the request is urlNube + "/%7Bfrom%7D?id=57".
                HttpGet get = new HttpGet(uri + "?id=" + ultimoProdRecibido);
                get.setHeader("content-type", "application/json");
                //Conseguir respuesta
                HttpResponse resp = httpClient.execute(get);
                // The body must be a JSON array; each element needs id, codigo, descripcion,
                // ingredientes and fabricante, or JSONException sets the result to false.
                String respStr = EntityUtils.toString(resp.getEntity());
                //Crear array JSON con respuesta
                JSONArray respJSON = new JSONArray(respStr);
                //Crear array productos
                productos = new Producto[respJSON.length()];
                //Rellenar array productos con respuesta
                for(int i = 0; i < productos.length; i++) {
                    JSONObject obj = respJSON.getJSONObject(i);
                    productos[i] = new Producto();
                    productos[i].setId(obj.getInt("id"));
                    productos[i].setCodigo(obj.getString("codigo"));
                    productos[i].setDescripcion(obj.getString("descripcion"));
                    productos[i].setIngredientes(obj.getString("ingredientes"));
                    productos[i].setFabricante(obj.getString("fabricante"));
                }

            } catch(Exception ex) {
                Log.e("ServicioRest","Error!", ex);
                resul = false;
            }

            //Booleano con resultado
            return resul;
        }

        protected void onProgressUpdate(Integer... values) {
        }

        protected void onPreExecute() {
            try {
                //Se busca el último identificador recibido
                ultimoProdRecibido = (int)db.getUltimoProductoRecibido();
             } catch(Exception ex) {
                Log.e("TareaAsincRecibirProdsGlobal onPreExecute","Error!", ex);
             }
            //Dialogo de carga
            pDialog = null;
            pDialog = new ProgressDialog(ActualizarBdActivity.this);
            // The message ends with the expected number of new products, computed from the counts
            // of the last status run.
            pDialog.setMessage("" + getText(R.string.acvty_actualizarDb_Recibir) + (numProdsGlobalNube - numProdsGlobal));
            pDialog.setCancelable(true);
            pDialog.setIndeterminate(true);
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    TareaAsincRecibirProdsGlobal.this.cancel(true);
                }
            });
            pDialog.show();
        }

        protected void onPostExecute(Boolean result) {
            pDialog.dismiss();
            pDialog = null;
            // Insertion runs only after a successful download and parse.
            if(result) {
                insNuevosProds = new TareaAsincInsertarProductosNuevos();
                insNuevosProds.execute();
            }
        }

        protected void onCancelled() {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /*------------------------------------------------------------------------------------------*/
    /* Tarea Asíncrona que inserta los productos recibidos en la BD local                       */
    /*------------------------------------------------------------------------------------------*/
    private class TareaAsincInsertarProductosNuevos extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean resul = true;
            try {
                // With a null or empty array nothing is inserted and the result stays true, so the
                // update date is still stamped.
                if(productos != null && productos.length > 0) {
                    for(int i = 0; i < productos.length; i++) {
                        Producto prodAct = productos[i];
                        //Insertar en la BD local
                        if(db.insertarProductoGlobal(prodAct.getId(), prodAct.getCodigo(),
                                                     prodAct.getDescripcion(), prodAct.getIngredientes(),
                                                     prodAct.getFabricante()) > 0) {
                            publishProgress(1);
                        }
                    }
                }
            } catch(Exception ex) {
                // Any exception stops the remaining inserts, and the date is not updated.
                Log.e("InsProds","Error!", ex);
                resul = false;
            }
            return resul;
        }
        //Avance del diálogo de progreso
        protected void onProgressUpdate(Integer... values) {
            int progreso = values[0];
            pDialog.incrementProgressBy(progreso);
        }
        //Inicialización
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ActualizarBdActivity.this);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setMessage(getText(R.string.acvty_actualizarDb_RecibirWhile));
            pDialog.setCancelable(true);
            // Maximum is the pending-to-receive figure; e.g. 120 in the cloud and 100 stored gives
            // 100 steps short of… a bar of 20.
            pDialog.setMax(numProdsGlobalNube - numProdsGlobal);
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    TareaAsincInsertarProductosNuevos.this.cancel(true);
                }
            });
            pDialog.setProgress(0);
            pDialog.show();
        }
        //Finalización
        protected void onPostExecute(Boolean result) {
            pDialog.dismiss();
            pDialog = null;
            if(result) {
                //Actualizar última fecha de actualización
                SimpleDateFormat df1 = new SimpleDateFormat("dd/MM/yyyy");
                String auxDate = df1.format(new Date());
                db.setUltimaActualizacion(auxDate);
                // Rerunning the status task refreshes every counter and the date shown, closing
                // the update chain.
                stActualizacion = new TareaAsincEstadoActulizacion();
                stActualizacion.execute();
            }
        }
        //Cancelación
        protected void onCancelled() {
            // A cancelled insert skips the date stamp and the status refresh.
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
