/*
 * Keeps the app's user, driver, service, zone, fare-meter and trip-total data in one
 * SharedPreferences file for the device, and turns the stored JSON back into entity objects.
 * Nearly every setter writes one key through the shared editor and commits at once; setUserAddress
 * opens its own editor. Each getter reads the key its matching setter wrote, so it returns real
 * data only after that setter has run. Records are stored as JSON text and rebuilt field by field
 * with the org.json getters. The fare-meter values, user and pwd entries pass through EnCrypts on
 * the way in and on the way out. On bad or missing data some getters throw JSONException and
 * others return null.
 */
package com.ralvorio.library.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.ralvorio.library.Entitys.BasePublicServices;
import com.ralvorio.library.Entitys.DriverApp;
import com.ralvorio.library.Entitys.Drivers;
import com.ralvorio.library.Entitys.ItemAddress;
import com.ralvorio.library.Entitys.PTaximetros;
import com.ralvorio.library.Entitys.Users;
import com.ralvorio.library.Entitys.ZonaProximity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every instance on the same device opens the same file, so values written through one instance
 * are read by any other.
 */
public final class DatosUsers {

    /**
     * Backing store for every getter and setter below; it is opened once, in the constructor.
     */
    SharedPreferences pref;
    /**
     * One editor, reused by every setter except setUserAddress; puts wait in it until the next
     * commit, which writes them all together.
     */
    SharedPreferences.Editor editor;
    /**
     * Kept so the encrypted getters and setters can build an EnCrypts object.
     */
    Context mContext;
    
    @SuppressLint("MissingPermission")
    public DatosUsers(Context context) {

        mContext = context;

        // getDeviceId needs the READ_PHONE_STATE permission, so the app must hold it before
        // construction; otherwise the call throws a SecurityException.
        TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // The preferences file is named after the trimmed device ID, so stored values belong to
        // that ID. The ID must not be null, or the constructor throws a NullPointerException.
        pref = context.getSharedPreferences(mngr.getDeviceId().trim(), Context.MODE_PRIVATE);

        editor = pref.edit();


    }


    public void setPublicServices(JSONObject values) {

        editor.putString("PublicServices", values.toString());
        // commit blocks until the file is written, so each setter does disk I/O on the calling
        // thread.
        editor.commit();

    }

    public BasePublicServices getPublicServices() throws JSONException {

        BasePublicServices mBasePublicServices = new BasePublicServices();
        // With nothing stored, the empty default makes the JSONObject constructor throw
        // JSONException to the caller; a missing or mistyped field throws the same way from the
        // getters below.
        JSONObject Result = new JSONObject(pref.getString("PublicServices", ""));

        mBasePublicServices.setId(Result.getString("Id"));
        mBasePublicServices.setIdUserApp(Result.getString("IdUserApp"));
        mBasePublicServices.setIdDriver(Result.getString("IdDriver"));
        mBasePublicServices.setName(Result.getString("Name"));
        mBasePublicServices.setZona(Result.getString("Zona"));
        mBasePublicServices.setAddress(Result.getString("Address"));
        mBasePublicServices.setReferen(Result.getString("Referen"));
        // getDouble also accepts numeric text, so a stored "4.6" becomes 4.6, while non-numeric
        // text throws.
        mBasePublicServices.setLatitud(Result.getDouble("Latitud"));
        mBasePublicServices.setLongitud(Result.getDouble("Longitud"));
        mBasePublicServices.setSymbol(Result.getString("Symbol"));
        mBasePublicServices.setUrlImg(Result.getString("UrlImg"));
        mBasePublicServices.setState(Result.getInt("State"));
        mBasePublicServices.setTct(Result.getInt("Tct"));
        mBasePublicServices.setTip(Result.getString("Tip"));
        mBasePublicServices.setTyp(Result.getInt("Typ"));
        return mBasePublicServices;
    }


    public void setDriverApp(JSONObject values) {

        editor.putString("DriverApp", values.toString());
        editor.commit();

    }

    public DriverApp getDriverApp() throws JSONException {

        DriverApp mDriverApp = new DriverApp();

        // Same contract as getPublicServices: if nothing is stored or any field is missing,
        // JSONException reaches the caller.
        JSONObject Result = new JSONObject(pref.getString("DriverApp", ""));

        mDriverApp.setId(Result.getString("Id"));
        mDriverApp.setIds(Result.getString("Ids"));
        mDriverApp.setNit(Result.getString("Nit"));
        mDriverApp.setName(Result.getString("Name"));
        mDriverApp.setEmail(Result.getString("Email"));
        mDriverApp.setMobil(Result.getString("Mobil"));
        mDriverApp.setPhone(Result.getString("Phone"));
        mDriverApp.setPlaca(Result.getString("Placa"));
        mDriverApp.setUrlimg(Result.getString("Urlimg"));
        mDriverApp.setRanking(Result.getInt("Ranking"));
        mDriverApp.setAddress(Result.getString("Address"));
        mDriverApp.setLatitud(Result.getDouble("Latitud"));
        mDriverApp.setLongitud(Result.getDouble("Longitud"));

        return mDriverApp;

    }

    /**
     * Overloaded pair: this one-argument form stores a value, and the no-argument form reads the
     * same UserName key; the other pairs below follow the same pattern.
     */
    public void UserName(String values) {

        editor.putString("UserName", values);
        editor.commit();

    }

    public String UserName() {
        // Returns null until UserName(String) has been called.
        return pref.getString("UserName", null);
    }

    public void UserEmail(String values) {

        editor.putString("UserEmail", values);
        editor.commit();

    }

    public String UserEmail() {
        return pref.getString("UserEmail", null);
    }


    public Drivers getDatosDriver() {
        Drivers drivers;

        try {
            // Any failure, such as nothing stored yet or one missing field, drops the partly
            // filled Drivers and returns null, so callers must check for null.
            JSONObject values = new JSONObject(pref.getString("DatosDriver", ""));
            drivers = new Drivers();
            drivers.setId(values.getString("Id"));
            drivers.setLat(values.getString("Lat"));
            drivers.setLog(values.getString("Log"));
            drivers.setNam(values.getString("Nam"));
            drivers.setNit(values.getString("Nit"));
            drivers.setEma(values.getString("Ema"));
            drivers.setMob(values.getString("Mob"));
            drivers.setPwd(values.getString("Pwd"));
            drivers.setPla(values.getString("Pla"));
            drivers.setUmg(values.getString("Umg"));
            drivers.setCod(values.getInt("Cod"));
            drivers.setGcm(values.getString("Gcm"));
            drivers.setStt(values.getInt("Stt"));
            drivers.setIsA(values.getBoolean("IsA"));
            drivers.setTtt(values.getInt("Ttt"));
            drivers.setTct(values.getInt("Tct"));

        } catch (JSONException e) {
            drivers = null;
        }

        return drivers;
    }

    /**
     * Stores the whole object as text; getDatosDriver expects every field it reads to be present.
     */
    public void setDatosDriver(JSONObject values) {

        editor.putString("DatosDriver", values.toString());
        editor.commit();

    }


    public Users getDatosUser() {
        Users users;

        try {
            // As in getDatosDriver, a JSONException anywhere makes this method return null instead
            // of a partial Users object.
            JSONObject values = new JSONObject(pref.getString("DatosUser", ""));

            users = new Users();

            users.setDeviceId(values.getString("DeviceId"));
            users.setName(values.getString("Name"));
            users.setEmail(values.getString("Email"));
            users.setAddress(values.getString("Address"));
            users.setReferen(values.getString("Referen"));
            users.setLatitud(values.getDouble("Latitud"));
            users.setLongitud(values.getDouble("Longitud"));

        } catch (JSONException e) {
            users = null;
        }

        return users;
    }

    public void setDatosUser(JSONObject values) {
        editor.putString("DatosUser", values.toString());
        editor.commit();
    }


    public void IsTaxista(boolean values) {

        // Both this method and its getter use the exact key "Istaxista".
        editor.putBoolean("Istaxista", values);
        editor.commit();

    }

    public boolean IsTaxista() {
        return pref.getBoolean("Istaxista", false);
    }

    public void CityName(String values) {

        editor.putString("CityName", values);
        editor.commit();

    }

    public String CityName() {
        // Returns null when no city has been saved.
        return pref.getString("CityName", null);
    }

    public void ZonaName(String values) {

        editor.putString("ZonaName", values);
        editor.commit();

    }

    public String ZonaName() {
        // Falls back to a placeholder label when no zone name has been saved.
        return pref.getString("ZonaName", "ZONA Y [ POSICION ]");
    }

    public void ZonaOrder(String values) {

        editor.putString("ZonaOrder", values);
        editor.commit();

    }

    public void SetState(int values) {

        // SetState and GetState share the key "SetState"; the state reads as 0 until it is first
        // set.
        editor.putInt("SetState", values);
        editor.commit();

    }

    public int GetState() {
        return pref.getInt("SetState", 0);
    }

    public String ZonaOrder() {
        // Returns the string "0", not a number, when nothing has been stored.
        return pref.getString("ZonaOrder", "0");
    }


    public void IsServicsActivo(Boolean values) {

        // putBoolean takes a primitive boolean, so passing a null Boolean throws a
        // NullPointerException when it is unboxed.
        editor.putBoolean("IsServicsActivo", values);
        editor.commit();

    }

    public Boolean IsServicsActivo() {

        // The return type is boxed, but the value is never null, because the primitive result,
        // false by default, is boxed.
        return pref.getBoolean("IsServicsActivo", false);
    }


    public void IsServicsActivoDriver(Boolean values) {

        editor.putBoolean("IsServicsActivoDriver", values);
        editor.commit();

    }

    public Boolean IsServicsActivoDriver() {

        return pref.getBoolean("IsServicsActivoDriver", false);
    }


    public void IsAlertaActivo(Boolean values) {

        editor.putBoolean("AlertaActivo", values);
        editor.commit();

    }

    public Boolean IsAlertaActivo() {

        return pref.getBoolean("AlertaActivo", false);
    }


    public void IsTaxiMetroActivo(Boolean values) {

        editor.putBoolean("IsTaxiMetroActivo", values);
        editor.commit();

    }

    public Boolean IsTaxiMetroActivo() {

        return pref.getBoolean("IsTaxiMetroActivo", false);
    }

    public void IsPlayTaximetro(Boolean values) {

        editor.putBoolean("IsPlayTaximetro", values);
        editor.commit();

    }

    public Boolean IsPlayTaximetro() {

        return pref.getBoolean("IsPlayTaximetro", false);
    }


    public void IsSplash(Boolean values) {

        editor.putBoolean("IsSplash", values);
        editor.commit();

    }

    public Boolean IsSplash() {

        return pref.getBoolean("IsSplash", false);
    }

    public void IsTerminos1(Boolean values) {

        editor.putBoolean("IsTerminos1", values);
        editor.commit();

    }

    public Boolean IsTerminos1() {

        return pref.getBoolean("IsTerminos1", false);
    }


    public void Ruta_Fotos(String values) {

        editor.putString("Ruta_Fotos", values);
        editor.commit();

    }

    public String Ruta_Fotos() {
        // Returns the empty string, not null, when no path has been saved.
        return pref.getString("Ruta_Fotos", "");
    }


    public void SetListZona(JSONArray values) {

        editor.putString("SetListZona", values.toString());
        editor.commit();

    }

    public List<ZonaProximity> getListZona() throws JSONException {

        List<ZonaProximity> lZonaProximity = new ArrayList<>();

        // With nothing stored, the empty default makes the JSONArray constructor throw
        // JSONException; a stored empty array gives an empty list.
        final JSONArray jArray = new JSONArray(pref.getString("SetListZona", ""));


        // Builds one ZonaProximity per element, in array order; one bad element ends the whole
        // call with JSONException instead of being skipped.
        for (int i = 0; i < jArray.length(); i++) {
            final JSONObject json_data = jArray.getJSONObject(i);

            ZonaProximity mlZonaProximity = new ZonaProximity();

            mlZonaProximity.setId(json_data.getString("Id"));
            mlZonaProximity.setName(json_data.getString("Name"));
            mlZonaProximity.setLatitud(json_data.getDouble("Latitud"));
            mlZonaProximity.setLongitud(json_data.getDouble("Longitud"));
            mlZonaProximity.setDiametro(json_data.getInt("Diametro"));

            lZonaProximity.add(mlZonaProximity);

        }
        return lZonaProximity;
    }


    public void setUserAddress(JSONObject values) {

        // The set returned by getStringSet must not be modified, so it is copied before the new
        // entry is added.
        Set<String> ListaString = pref.getStringSet("ListaAddress", new HashSet<String>());
        Set<String> in = new HashSet<String>(ListaString);

        // Entries are compared as whole JSON strings: saving text identical to an existing entry
        // adds nothing, and any difference in the text makes a separate entry.
        in.add(values.toString());

        // A fresh editor commits only this set and leaves nothing pending in the shared editor.
        pref.edit().putStringSet("ListaAddress", in).commit();

    }


    public List<ItemAddress> getAddressUser() {
        List<ItemAddress> list;

        try {

            // Nothing stored gives an empty list; the list order follows the set's iteration
            // order, not the order the entries were saved.
            Set<String> ListaString = pref.getStringSet("ListaAddress", new HashSet<String>());

            list = new ArrayList<>();

            for (String it : ListaString) {
                JSONObject values = new JSONObject(it);

                ItemAddress mItemAddress = new ItemAddress();
                mItemAddress.setName(values.getString("Name"));
                mItemAddress.setAddress(values.getString("Address"));
                mItemAddress.setReferen(values.getString("Referen"));
                list.add(mItemAddress);

            }

        } catch (JSONException e) {
            // One malformed entry makes the whole result null, not just that item.
            list = null;
        }
        return list;
    }


    public PTaximetros getPTaximetros() {

        PTaximetros taximetros;
        try {

            taximetros = new PTaximetros();

            // A new EnCrypts is built from mContext on every call.
            EnCrypts mEnCrypts = new EnCrypts(mContext);

            // When no PTs value has been saved, the result is a PTaximetros whose only set field
            // is IsActivo false; a null result means the stored text did not decrypt to JSON with
            // every field read here.
            if (pref.getString("PTs", "") == "") {
                taximetros.setIsActivo(false);
            } else {
                // The stored string is the encrypt output written by setPTaximetros, so it is
                // decrypted before parsing.
                JSONObject values = new JSONObject(mEnCrypts.decrypt(pref.getString("PTs", "")));

                taximetros.setId(values.getString("Id"));
                taximetros.setIdCity(values.getString("IdCity"));
                taximetros.setValorUnidad(values.getInt("ValorUnidad"));
                taximetros.setNMetros(values.getInt("NMetros"));
                taximetros.setBanderazo(values.getInt("Banderazo"));
                taximetros.setValorUnidads(values.getInt("ValorUnidads"));
                taximetros.setNSegundos(values.getInt("NSegundos"));
                taximetros.setRcm(values.getInt("Rcm"));
                taximetros.setRnt(values.getInt("Rnt"));
                taximetros.setRar(values.getInt("Rar"));
                taximetros.setRtt(values.getInt("Rtt"));
                taximetros.setRpp(values.getInt("Rpp"));
                taximetros.setRfv(values.getInt("Rfv"));
                taximetros.setIsActivo(values.getBoolean("IsActivo"));
                taximetros.setConstantK(values.getDouble("ConstantK"));
                taximetros.setConstantW(values.getDouble("ConstantW"));
                taximetros.setVelocidadCambio(values.getDouble("VelocidadCambio"));
                taximetros.setCreatDate(values.getString("CreatDate"));
            }
        } catch (JSONException e) {
            taximetros = null;
        }

        return taximetros;
    }


    public void setPTaximetros(JSONObject values) {

        EnCrypts mEnCrypts = new EnCrypts(mContext);

        // Only the encrypted JSON text is stored under PTs; getPTaximetros reverses this.
        editor.putString("PTs", mEnCrypts.encrypt(values.toString()));

        editor.commit();

    }


    public JSONObject getValueTaximetros() {

        JSONObject jsonTaxi = null;

        try {

            // Returns null when PvTs has never been set, and also when the decrypted text is not
            // valid JSON, since the catch leaves jsonTaxi null.
            if (pref.getString("PvTs", null) == null) {
                jsonTaxi = null;
            } else {
                EnCrypts mEnCrypts = new EnCrypts(mContext);

                jsonTaxi = new JSONObject(mEnCrypts.decrypt(pref.getString("PvTs", null)));
            }

        } catch (JSONException e) {

        }
        return jsonTaxi;
    }


    public void setValueTaximetros(JSONObject values) {

        EnCrypts mEnCrypts = new EnCrypts(mContext);

        editor.putString("PvTs", mEnCrypts.encrypt(values.toString()));

        editor.commit();

    }


    public void setUser(String values) {

        EnCrypts mEnCrypts = new EnCrypts(mContext);

        // Stored encrypted under "UUUU"; getUser decrypts the same key.
        editor.putString("UUUU", mEnCrypts.encrypt(values.toString()));

        editor.commit();

    }

    public String getUser() {

        EnCrypts mEnCrypts = new EnCrypts(mContext);
        // When nothing is stored, the plain default "Taxi" is passed to decrypt as if it were
        // stored text.
        return mEnCrypts.decrypt(pref.getString("UUUU", "Taxi"));
    }


    public void setPwd(String values) {

        EnCrypts mEnCrypts = new EnCrypts(mContext);

        editor.putString("Pppppp", mEnCrypts.encrypt(values.toString()));

        editor.commit();

    }

    public String getPwd() {

        EnCrypts mEnCrypts = new EnCrypts(mContext);
        // Same as getUser, for the key "Pppppp", with the same "Taxi" default passed to decrypt.
        return mEnCrypts.decrypt(pref.getString("Pppppp", "Taxi"));
    }

    public void TimerPost(long values) {

        editor.putLong("TimerPost", values);

        editor.commit();

    }

    public long TimerPost() {

        // Returns 25000 until TimerPost(long) stores another value.
        return pref.getLong("TimerPost", 25000);
    }


    public void Post(String values) {

        editor.putString("Post", values);

        editor.commit();

    }

    public String Post() {

        // Returns a built-in default string until Post(String) stores one.
        return pref.getString("Post", "http://203.0.113.10/D247/");
    }


    public void TDistancia(float values) {

        editor.putFloat("TDistancia", values);

        editor.commit();

    }

    public float TDistancia() {
        // Stored natively as a float, so no narrowing happens here, unlike the double-based totals
        // below.
        return pref.getFloat("TDistancia", 0F);
    }


    public void TDViajes(double values) {

        // Stored under "TViajes" as a float, so about seven significant digits survive: 0.1 reads
        // back as 0.10000000149011612.
        editor.putFloat("TViajes", (float) values);

        editor.commit();

    }

    public double TDViajes() {
        return pref.getFloat("TViajes", 0F);
    }


    public void TNViajes(int values) {

        editor.putInt("NViajes", values);

        editor.commit();

    }

    public int TNViajes() {

        // Stored under "NViajes"; the count reads as 0 before the first trip is saved.
        return pref.getInt("NViajes", 0);
    }


    public void TRecargos(double values) {

        // Narrowed to float like TDViajes, so large sums lose cents: 123456.78 reads back as
        // 123456.78125.
        editor.putFloat("TRecargos", (float) values);

        editor.commit();

    }

    public double TRecargos() {

        return pref.getFloat("TRecargos", 0F);
    }


    public void PagarTotal(double values) {

        // Stored under "Total", not "PagarTotal", with the same float narrowing.
        editor.putFloat("Total", (float) values);

        editor.commit();

    }

    public double PagarTotal() {

        return pref.getFloat("Total", 0F);
    }
}
