package net.dalmeren.ingredientapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Thin wrapper over one SQLite database; callers must call abrir() before any query and cerrar()
 * after, since every method uses db directly and db is null while closed.
 */
public class AdaptadorBD {
	
	private static final String NOMBRE_BASEDATOS = "IngAppBD";
	private static final int VERSION_BASEDATOS = 1;
	private static final String TAG = "AdaptadorBD";
	
	public static final String FLTR_COL_IDFILA = "_id";
	public static final String FLTR_COL_TEXTO = "texto";

	public static final String PROD_COL_IDFILA_LOCAL = "_id";
	/**
	 * Same column name as the local id, so code that builds queries by column name cannot tell the
	 * two tables apart by this constant.
	 */
	public static final String PROD_COL_IDFILA_GLOBAL = "_id";
	public static final String PROD_COL_CODIGO = "codigo";
	public static final String PROD_COL_DESC = "descripcion";
	public static final String PROD_COL_INGRE = "ingredientes";
	public static final String PROD_COL_FABRI = "fabricante";
	
	public static final String PARAM_COL_IDFILA = "_id";
	public static final String PARAM_COL_PARAM1 = "param1";
	public static final String PARAM_COL_PARAM2 = "param2";
	public static final String PARAM_COL_ULTACT = "ultimaactualizacion";
	
	private static final String TABLA_FILTROS = "filtros";
	private static final String TABLA_PRODUCTOS_LOCAL = "productosLocal";
	private static final String TABLA_PRODUCTOS_GLOBAL = "productosGlobal";
	private static final String TABLA_PARAMETROS = "parametros";
	
	
	/* Productos de preferencias */
	private static final String CREAR_TABLA_PRODUCTOS_LOCAL =
	        "create table " + TABLA_PRODUCTOS_LOCAL + " " +
        	"(" + PROD_COL_IDFILA_LOCAL + " integer primary key autoincrement, " +
	        PROD_COL_CODIGO + " text not null unique, " +
	        PROD_COL_DESC + " text not null, " +
	        PROD_COL_INGRE + " text not null, " +
	        PROD_COL_FABRI + " text" + ");";
	
	/* Productos mantenidos en el servidor */
	/* Teniendo el id_server y el de local dentro al comprobar las actualizaciones */
	private static final String CREAR_TABLA_PRODUCTOS_GLOBAL =
	        "create table " + TABLA_PRODUCTOS_GLOBAL + " " +
        	"(" + PROD_COL_IDFILA_GLOBAL + "  integer primary key not null, " +
	        PROD_COL_CODIGO + " text not null unique, " +
	        PROD_COL_DESC + " text not null, " +
	        PROD_COL_INGRE + " text not null, " +
	        PROD_COL_FABRI + " text" + ");";
	
	/* Tabla filtros a partir de las preferencias de usuario */
	private static final String CREAR_TABLA_FILTROS =
	        "create table " + TABLA_FILTROS + " " +
        	"(" + FLTR_COL_IDFILA + " integer primary key autoincrement," +
	        FLTR_COL_TEXTO + " text not null" + ");";
	
	/* Tabla con otros valores necesarios*/
	private static final String CREAR_TABLA_PARAMETROS =
	        "create table " + TABLA_PARAMETROS + " " +
        	"(" + PROD_COL_IDFILA_GLOBAL + "  integer primary key not null, " +
	        PARAM_COL_PARAM1 + " text, " +
	        PARAM_COL_PARAM2 + " text, " +
	        PARAM_COL_ULTACT + " text" + ");";

	private final Context context; 
    
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;
    private boolean IsOpen = false;

    
    public AdaptadorBD(Context ctx) 
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    } 
        
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        DatabaseHelper(Context context) 
        {
            // Raising VERSION_BASEDATOS triggers onUpgrade, which drops every table and all stored
            // filters and products.
            super(context, NOMBRE_BASEDATOS, null, VERSION_BASEDATOS);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) 
        {
            // An SQLException is logged and swallowed, so a half-created schema can be left behind
            // and later queries fail on the missing tables.
            try {
                db.execSQL(CREAR_TABLA_FILTROS);
                db.execSQL(CREAR_TABLA_PRODUCTOS_LOCAL);
                db.execSQL(CREAR_TABLA_PRODUCTOS_GLOBAL);
                db.execSQL(CREAR_TABLA_PARAMETROS);
                
                // Actualizamos la fecha como ultima actualizacion
                SimpleDateFormat df1 = new SimpleDateFormat("dd/MM/yyyy");
                String auxDate = df1.format(new Date());
                
                ContentValues valoresIniciales = new ContentValues();
                // Row 1 is the single parameters row; getUltimaActualizacion and
                // setUltimaActualizacion only ever address _id = 1.
                valoresIniciales.put(PARAM_COL_IDFILA, "1");
                valoresIniciales.put(PARAM_COL_ULTACT, auxDate);
                db.insert(TABLA_PARAMETROS, null, valoresIniciales);
            }
            catch (SQLException e) {
                Log.e("onCreate", "Error!", e);
            }
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
            try {
  	            Log.w(TAG, "Actualizando base de datos de versi\u00f3n " + oldVersion + 
  	                                   " a " + newVersion + ", lo que destruir\u00e1 todos los viejos datos");
                
                // All four tables are dropped before onCreate recreates them, so no data survives
                // a version change.
                db.execSQL("DROP TABLE IF EXISTS " + TABLA_FILTROS);
                db.execSQL("DROP TABLE IF EXISTS " + TABLA_PRODUCTOS_LOCAL);
                db.execSQL("DROP TABLE IF EXISTS " + TABLA_PRODUCTOS_GLOBAL);
                db.execSQL("DROP TABLE IF EXISTS " + TABLA_PARAMETROS);

                onCreate(db);
            }
            catch (SQLException e) {
                Log.e("onUpgrade", "Error!", e);
            }
            
        }
    }    
    
    //---Abrir la Bases de Datos---
    public AdaptadorBD abrir() throws SQLException 
    {
        // getWritableDatabase runs onCreate or onUpgrade on first use, so schema work happens here
        // rather than in the constructor.
        db = DBHelper.getWritableDatabase();
        IsOpen = true;
        return this;
    }
    //---Cerrar la Bases de Datos---
    public void cerrar() 
    {
        // Closing the helper closes db too; cursors returned earlier that were not yet read may
        // stop working after this.
        DBHelper.close();
        db = null;
        IsOpen = false;
    }
    
    public boolean IsOpen() 
    {
    	return IsOpen;
    }

    /********************************************************************
     * 
     * 			PARTE DE PREFERENCIAS DE FILTROS LOCALES
     * 
     ********************************************************************/

    //********************************************************************
    // - insertarFiltro() Insertar un nuevo filtro por su texto
    // - borrarFiltro() Borrar un filtro por su id
    // - obtenerTodosLosFiltros() Devuelve un cursor y podremos ir leyendo todos los filtros
    // - obtenerFiltro() Devuelve un cursor con un filtro en base a su id
    // - actualizarFiltro() Actualizar un filtro en base a su id y su texto
    //********************************************************************
    
    // Insertar un nuevo filtro por su texto
    //Metodo insertar un registro a la base de datos
    public long insertarFiltro(String texto) 
    {
        long res;
    	
        try 
    	{
        	ContentValues valoresIniciales = new ContentValues();
	        valoresIniciales.put(FLTR_COL_TEXTO, texto);
        	// Returns the new row id, or -1 on failure; callers treat only values above 0 as
        	// success.
        	res = db.insert(TABLA_FILTROS, null, valoresIniciales);
    	} 
        catch (Exception ex) 
	    {
            Log.e("insertarFiltro", "Error!", ex);
            res = -1;
        }
       return res;
    }
    
    //Metodo eliminar Vaciar tabla de filtros
    public void resetFiltros() 
    {
    	// Not wrapped in try like the other filter methods, so an SQLException reaches the caller.
    	db.execSQL("delete from " + TABLA_FILTROS);
    }
    
    // Borrar un filtro por su id
    public boolean borrarFiltro(long idFila) 
    {
    	boolean res;
        try 
        {
        	// idFila is a long, so concatenating it into the where clause cannot inject SQL text.
        	if (db.delete(TABLA_FILTROS, FLTR_COL_IDFILA + "=" + idFila, null) > 0)
            	res = true;
			else
				res = false;
        } catch (Exception ex) 
	    	{
	            Log.e("borrarFiltro", "Error!", ex);
	            res = false;
	        }
        return res;
    }

    // Devuelve un cursor y podremos ir leyendo todos los filtros
    public Cursor obtenerTodosLosFiltros() 
    {
        Cursor mCursor;
        try
        {
	        // Sorted by text ascending; the preferences list and cumplePreferencias both see
	        // filters in this order.
	        mCursor = db.query(	TABLA_FILTROS, new String[] {FLTR_COL_IDFILA, FLTR_COL_TEXTO}, 
	        					null, null, null, null, FLTR_COL_TEXTO + " ASC");
        } catch (Exception ex) 
	        {
	            Log.e("obtenerTodosLosFiltros", "Error!", ex);
	            // Callers such as cumplePreferencias call moveToFirst on the result without a null
	            // check, so a failure here surfaces there as a NullPointerException.
	            mCursor = null;
	        }
        
        return mCursor;
    }

    // Devuelve un cursor con un filtro en base a su id
    public Cursor obtenerFiltro(long idFila) throws SQLException 
    {
        Cursor mCursor;
        try 
        {
	        mCursor = db.query(	true, TABLA_FILTROS, new String[] {FLTR_COL_IDFILA, FLTR_COL_TEXTO}, 
	        					FLTR_COL_IDFILA + "=" + idFila, null,
	        					null, null, null, null);
	        // Leaves the cursor on its first row; with no match moveToFirst returns false and the
	        // cursor stays before the first row.
	        if (mCursor != null) 
	            mCursor.moveToFirst();
        } catch (Exception ex) 
	        {
	            Log.e("obtenerFiltro", "Error!", ex);
	            mCursor = null;
	        }
        return mCursor;
    }

    // Actualizar un filtro en base a su id y su texto
    public boolean actualizarFiltro(long idFila, String texto) 
    {
        boolean res;
        try 
        {
	        ContentValues args = new ContentValues();
	        // Rewrites the id with its own value; only the text actually changes.
	        args.put(FLTR_COL_IDFILA, idFila);
	        args.put(FLTR_COL_TEXTO, texto);
	        if (db.update(TABLA_FILTROS, args, FLTR_COL_IDFILA + "=" + idFila, null) > 0)
	        	res = true;
	        else
	        	res = false;
        } catch (Exception ex) 
	    	{
	            Log.e("actualizarFiltro", "Error!", ex);
	            res = false;
	        }
        
        return res;
    }

    /********************************************************************
             * 
             * 			PARTE DE PRODUCTOS LOCALES
     * 			y PRODUCTOS GLOBALES
             * 
             ********************************************************************/
        
        //********************************************************************
        // - resetProducto() Vaciar tabla de Productos
        // - buscarProductoLocal() Cursor para buscar un producto en la BD local en base al codigo
        // - buscarProductoGlobal() Cursor para buscar un producto en la BD global en base al codigo
        // - borrarProductoLocal() Borrar un producto en base a su id
        
        // - insertarProductoLocal() Insertar un producto local con todos sus campos
        // - insertarProductoGlobal() Insertar un producto global con todos sus campos incluido su id global
        
        // - obtenerTodosLosProductosLocal() Cursor con todos los productos de la tabla de local
        // - numProductosLocal() Numero de productos en local (todos)
        //********************************************************************
        
    // Vaciar tabla de Productos
    public void resetProducto() 
    {
        db.execSQL("delete from " + TABLA_PRODUCTOS_LOCAL);
        db.execSQL("delete from " + TABLA_PRODUCTOS_GLOBAL);
    }

    // Cursor para buscar un producto en la BD local en base al codigo
    public Cursor buscarProductoLocal(String codigo) 
    {
        Cursor mCursor;
        try 
        {
	        // Selected columns are codigo, descripcion, ingredientes, fabricante in that order;
	        // ProductoEncontradoActivity reads them by index 0 to 2.
	        mCursor = db.query(	true, TABLA_PRODUCTOS_LOCAL, 
	        					new String[] {PROD_COL_CODIGO, PROD_COL_DESC,
	        									PROD_COL_INGRE, PROD_COL_FABRI}, 
	        					PROD_COL_CODIGO + "=?", new String[] {String.valueOf(codigo)},
	        					null, null, null, null);
	        if (mCursor != null) 
	            mCursor.moveToFirst();
        } catch (Exception ex) 
	        {
	            Log.e("buscarProductoLocal", "Error!", ex);
	            mCursor = null;
	        }
        return mCursor;
    }

    // Cursor para buscar un producto en la BD global en base al codigo
    public Cursor buscarProductoGlobal(String codigo) 
    {
        Cursor mCursor;
        try 
        {
	        mCursor = db.query(	true, TABLA_PRODUCTOS_GLOBAL, 
	        					new String[] {PROD_COL_CODIGO, PROD_COL_DESC,
	        									PROD_COL_INGRE, PROD_COL_FABRI}, 
	        					PROD_COL_CODIGO + "=?", new String[] {String.valueOf(codigo)},
	        					null, null, null, null);
	        if (mCursor != null) 
	            mCursor.moveToFirst();
        } catch (Exception ex) 
	        {
	            Log.e("buscarProductoGlobal", "Error!", ex);
	            mCursor = null;
	        }
        return mCursor;
    }

    // Borrar un producto en base a su id
    public boolean borrarProductoLocal(long idFila) 
    {
    	boolean res;
        try 
        {
        	if (db.delete(TABLA_PRODUCTOS_LOCAL, PROD_COL_IDFILA_LOCAL + "=" + idFila, null) > 0)
            	res = true;
			else
				res = false;
        } catch (Exception ex) 
	    	{
	            Log.e("borrarProductoLocal", "Error!", ex);
	            res = false;
	        }
        return res;
    }

    // Insertar un producto con todos sus campos en la tabla LOCAL
    // IdFila es autonumerico y no se almacena
    public long insertarProductoLocal(String codigo, String descripcion, String ingredientes,
    							String fabricante) 
    {
        ContentValues valoresIniciales = new ContentValues();
        valoresIniciales.put(PROD_COL_CODIGO, codigo);
        valoresIniciales.put(PROD_COL_DESC, descripcion);
        valoresIniciales.put(PROD_COL_INGRE, ingredientes);
        valoresIniciales.put(PROD_COL_FABRI, fabricante);
        // Not guarded: a duplicate codigo breaks the unique constraint and insert returns -1,
        // while a null descripcion or ingredientes breaks not null.
        return db.insert(TABLA_PRODUCTOS_LOCAL, null, valoresIniciales);
    }

    
    // Insertar un producto global con todos sus campos y su id original
    //Metodo insertar un registro a la base de datos
    public long insertarProductoGlobal(int id, String codigo, String descripcion, 
    						String ingredientes, String fabricante) 
    {
        ContentValues valoresIniciales = new ContentValues();
        valoresIniciales.put(PROD_COL_IDFILA_GLOBAL, id);
        valoresIniciales.put(PROD_COL_CODIGO, codigo);
        valoresIniciales.put(PROD_COL_DESC, descripcion);
        valoresIniciales.put(PROD_COL_INGRE, ingredientes);
        valoresIniciales.put(PROD_COL_FABRI, fabricante);
        // id is the server's id and must be unique; a repeated id or codigo makes insert return
        // -1.
        return db.insert(TABLA_PRODUCTOS_GLOBAL, null, valoresIniciales);
    }
    
    // Cursor con todos los productos de la tabla de local
    public Cursor obtenerTodosLosProductosLocal() 
    {
        Cursor mCursor;
        try 
        {
	        mCursor = db.query(	true, TABLA_PRODUCTOS_LOCAL, 
            					new String[] {PROD_COL_IDFILA_LOCAL, PROD_COL_CODIGO, PROD_COL_DESC,
    											PROD_COL_INGRE, PROD_COL_FABRI}, 
    							null, null, null, null, null, null);
	        if (mCursor != null) 
	            mCursor.moveToFirst();
	    } catch (Exception ex) 
	    	{
	            Log.e("obtenerTodosLosProductosLocal", "Error!", ex);
	            mCursor = null;
	        }
        return mCursor;
    }	

    // Numero de productos en local (todos)
    public long numProductosLocal() throws SQLException 
    {
        // count(*) on an empty table returns 0, not an error.
        SQLiteStatement s = db.compileStatement("select count(*) from " + 
                                                TABLA_PRODUCTOS_LOCAL);
        long count = s.simpleQueryForLong();
        s.close();
        return count;
    }
    
    // Numero de productos en global (todos)
    public long numProductosGlobal() throws SQLException 
    {
        SQLiteStatement s = db.compileStatement("select count(*) from " + 
                                                TABLA_PRODUCTOS_GLOBAL);
        long count = s.simpleQueryForLong();
        s.close();
        return count;
    }
    
    /********************************************************************
     * 
     * 			PARTE DE PARAMETROS DE LA APLICACION
     * 
     ********************************************************************/
    // Obtener mediante cursor, la fecha de ultima actualizacion
    public String getUltimaActualizacion()
    {
    	String res = "";
        Cursor mCursor = db.query(	true, TABLA_PARAMETROS, new String[] {PARAM_COL_ULTACT}, 
        		PARAM_COL_IDFILA + "= 1" , null, null, null, null, null);
        // Returns "" when the parameters row is missing, for example if onCreate failed after
        // creating the table.
        if (mCursor != null && mCursor.moveToFirst()) 
        	res = mCursor.getString(0);
        if (mCursor != null)
        	mCursor.close();
        return res;
    }
    
    // Actualizar la fecha de ultima actualizacion
    public boolean setUltimaActualizacion(String date)
    {
        ContentValues args = new ContentValues();
        args.put(PARAM_COL_ULTACT, date);
        return db.update(TABLA_PARAMETROS, args, PARAM_COL_IDFILA + "=1", null) > 0;
    }
    
    // Obtener el id mayor de los productos globales recibidos
    public long getUltimoProductoRecibido()
    {
    	// On an empty table max() yields NULL, which simpleQueryForLong returns as 0, so 0 means
    	// no global product received yet.
    	SQLiteStatement s = db.compileStatement("select max (" + PROD_COL_IDFILA_GLOBAL + ") from " + 
    			TABLA_PRODUCTOS_GLOBAL);
    	long count = s.simpleQueryForLong();
    	s.close();
    	return count;
    }
}
