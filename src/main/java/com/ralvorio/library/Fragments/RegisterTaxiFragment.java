/*
 * Shows a driver registration form, prefills it from the fragment arguments or from stored driver
 * data, and sends it as a JSON object to the register-or-update endpoint. A camera button captures
 * a photo named after the Nit text into the public pictures folder. When the camera returns OK,
 * the photo is shown, recompressed and uploaded over FTP on a background task. The main button
 * checks the fields in order, shows a progress dialog and runs RegisterAsync, whose response is
 * stored before InitFragment replaces the content and the activity finishes. The field uri is set
 * by the camera click and read by onActivityResult, so the result handler depends on that click
 * having run first.
 */
package com.ralvorio.library.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvorio.library.Entitys.Drivers;
import com.ralvorio.library.Library;
import com.ralvorio.library.R;
import com.ralvorio.library.Utils.ApiHttpAsync;
import com.ralvorio.library.Utils.LoadImgAsync;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;
import org.json.JSONObject;

public class RegisterTaxiFragment extends BaseFragment {

    private static final String TAG = "SKG SCANNER";
    /**
     * Built from the public pictures directory with a trailing slash, so later code can join a
     * bare file name by concatenation, e.g. ".../Pictures/" + "123.jpg".
     */
    private final String ruta_fotos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/";
    private File file = new File(ruta_fotos);
    private EditText TxtNit,TxtEmail,TxtPlaca, TxtName, TxtCelular,TxtPwd;
    /**
     * Set by the camera click to the file passed as EXTRA_OUTPUT and read in onActivityResult to
     * show the capture; it stays null until a capture has started.
     */
    private Uri uri;
    private TextView TxtCategorias;
    private ImageView ImgDriver;
    private Spinner spTipoV;
    private String mName, mNit, mLicencia;

    public  RegisterTaxiFragment(){}

    /**
     * onViewCreated reads these arguments back: Type picks the prefill branch, and Nit and Name
     * fill the identity fields. When Type is true, Nit must not be null, since isEmpty is called
     * on it. getArguments is used without a null check, so the fragment must be built through this
     * factory.
     */
    public static RegisterTaxiFragment newInstance(String Nit,String Name,String licencia,boolean type) {
        RegisterTaxiFragment fragment = new RegisterTaxiFragment();
        Bundle args = new Bundle();
        args.putString("Nit", Nit);
        args.putString("Name", Name);
        args.putString("Licencia", licencia);
        args.putBoolean("Type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       return inflater.inflate(R.layout.fragment_register_taxi, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // App is assigned before anything else because both prefill branches and every listener
        // below read it.
        App = (Library)getActivity().getApplication();
        TxtNit     = (EditText) view.findViewById(R.id.TxtNit);
        TxtName    = (EditText) view.findViewById(R.id.TxtName);
        TxtPwd     = (EditText) view.findViewById(R.id.TxtPwd);
        TxtPlaca   = (EditText) view.findViewById(R.id.TxtPlaca);
        TxtCelular = (EditText) view.findViewById(R.id.TxtCelular);
        TxtEmail   = (EditText) view.findViewById(R.id.TxtEmail);
        TxtCategorias = (TextView) view.findViewById(R.id.TxtCategorias);

        // With Type true, the email comes from App and Nit and Name are locked only when a Nit was
        // passed. With Type false, the form is prefilled from stored driver data if that data
        // looks registered.
        if (getArguments().getBoolean("Type")){

                TxtCategorias.setText("CONTRASEÑA:");
                TxtEmail.setText(App.GetEmail());
                // An empty Nit argument means a new entry, so Nit, Name and password stay
                // editable. Otherwise Nit and Name are copied from the arguments and locked, while
                // the password stays editable.
                if (getArguments().getString("Nit").isEmpty()==true) {
                    TxtNit.setEnabled(true);
                    TxtName.setEnabled(true);
                    TxtPwd.setEnabled(true);
                }else{
                    TxtNit.setEnabled(false);
                    TxtName.setEnabled(false);
                    TxtPwd.setEnabled(true);
                    TxtNit.setText(getArguments().getString("Nit"));
                    TxtName.setText(getArguments().getString("Name"));
                }
        }else{
            // The stored driver can be null, so each use below checks it first.
            Drivers d = App.d.getDatosDriver();
                TxtCategorias.setText("CONTRASEÑA:");
                if (d != null && d.getPwd()!=null) {
                    TxtPwd.setText(d.getPwd());
                }
                 // A driver counts as registered only when its Nit is not the literal "NoRegister"
                 // and its name is not the literal text "null". Only then are plate, mobile and
                 // email copied from stored data, while Nit and Name still come from the
                 // arguments.
                 if (d != null && !"NoRegister".equals(d.getNit()) && !"null".equals(d.getNam())) {

                     TxtPlaca.setText(d.getPla());
                     TxtCelular.setText(d.getMob());
                     TxtEmail.setText(d.getEma());
                     TxtNit.setText(getArguments().getString("Nit"));
                     TxtName.setText(getArguments().getString("Name"));

                 }else {
                     // An unregistered driver gets only the email prefilled, with the identity and
                     // password fields enabled.
                     TxtEmail.setText(App.GetEmail());
                     TxtNit.setEnabled(true);
                     TxtName.setEnabled(true);
                     TxtPwd.setEnabled(true);
                 }

        }
        spTipoV   = (Spinner) view.findViewById(R.id.spTipoV);
        // The form sends the spinner position, not the label. "PEQUEÑO" gives 0 and "GRANDE" gives
        // 1; the listener below stores it in IdTypeCapasidad and it is sent as Tct.
        ArrayList<String> lista = new ArrayList<String>();
        lista.add("PEQUEÑO");
        lista.add("GRANDE");
        ArrayAdapter<String> adaptador = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, lista);
        adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipoV.setAdapter(adaptador);

        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.toolbar_layout);
        collapsingToolbar.setTitle(getActivity().getString(R.string.app_name));

        // driver photo: local copy first, then the uploaded one
        ImgDriver = (ImageView)getActivity().findViewById(R.id.ImgDriver);
        // ImgDriver is looked up in the activity layout, not in this fragment's view. Its first
        // image is whatever path App.d.Ruta_Fotos() returns, which the camera click below sets.
        ImgDriver.setImageURI(Uri.parse(App.d.Ruta_Fotos()));
        LoadImgAsync async = new LoadImgAsync(ImgDriver);
        // The remote name is the trimmed Nit text plus ".jpg", the same name the FTP upload stores
        // and Umg sends. For example, a Nit of " 123 " fetches 123.jpg.
        async.execute("http://taxi-images.example/imagetaxi/" + TxtNit.getText().toString().trim() + ".jpg");

        // Both buttons belong to the activity, so each time this view is created the fragment
        // makes them visible and replaces their click listeners.
        FloatingActionButton fabRegisterTaxiFragment = (FloatingActionButton) getActivity().findViewById(R.id.fabRegisterTaxiFragment);
        fabRegisterTaxiFragment.setVisibility(View.VISIBLE);
        fabRegisterTaxiFragment.setImageResource(R.mipmap.ic_camera);

        fabRegisterTaxiFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "CAPTURAR FOTO", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                Intent cameraIntent = null;
                try {
                    // The file name is the trimmed Nit plus ".jpg". staysInFolder rejects a name
                    // with a directory part, so a Nit such as "a/b" stops here with the Nit error.
                    String fotoName = TxtNit.getText().toString().trim() + ".jpg";
                    if (!staysInFolder(ruta_fotos, fotoName)) {
                        TxtNit.setError("Digite su Numero de Cedula");
                        TxtNit.requestFocus();
                        return;
                    }
                    String file = ruta_fotos+fotoName;
                    File mi_foto = new File(file);
                    // createNewFile makes an empty file if none exists. A failure is only logged,
                    // and the capture still starts.
                    try{mi_foto.createNewFile();}catch(IOException ex){Log.e("ERROR ", "Error:" + ex);}
                    uri = Uri.fromFile(mi_foto);
                    // The full path is saved through App.d.Ruta_Fotos, which is the value read to
                    // show the local copy when this view is next created.
                    App.d.Ruta_Fotos(file);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                        cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    }else{
                        cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                    if (cameraIntent != null){
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        // Request code 1 is how onActivityResult recognises this capture.
                        startActivityForResult(cameraIntent, 1 );
                    }
                }catch(Exception ex){}

            }
        });

        FloatingActionButton fabMain = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        fabMain.setVisibility(View.VISIBLE);
        fabRegisterTaxiFragment.setImageResource(R.mipmap.ic_camera);
        fabMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Fields are checked in form order, and only the first empty one gets an error
                    // and focus. Text made only of spaces does not count as empty.
                    if (TxtNit.getText().toString().isEmpty()) {
                        TxtNit.setError("Digite su Numero de Cedula");
                        TxtNit.requestFocus();
                    }else
                    if (TxtName.getText().toString().isEmpty()) {
                        TxtName.setError("Digite sus Nombres");
                        TxtName.requestFocus();
                    }else
                    if (TxtPwd.getText().toString().isEmpty()) {
                        TxtPwd.setError("Digite una  Contraseña");
                        TxtPwd.requestFocus();
                    }
                    else if (TxtPlaca.getText().toString().isEmpty()) {
                        TxtPlaca.setError("Digite la Placa");
                        TxtPlaca.requestFocus();
                    }
                    else if (TxtCelular.getText().toString().isEmpty()) {
                        TxtCelular.setError("Digite su # de Calular");
                        TxtCelular.requestFocus();
                    }
                    else if (TxtEmail.getText().toString().isEmpty()) {
                        TxtEmail.setError("Digite un Email de contacto");
                        TxtEmail.requestFocus();
                    }
                    else {
                        Snackbar.make(view, "REGISTRANDO DATOS...", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        // The dialog is kept in mProgressDialog so that
                        // RegisterAsync.onPostExecute can dismiss it.
                        mProgressDialog = ProgressDialog.show(getActivity(), null, "PROCESANDO...\nAl terminar el proceso la Aplicacion se cerrara Inicie Nuevamente", true);
                        JSONObject mparams = new JSONObject();
                        // Lat and Log are sent as 0, and Stt, IsA and Ttt as fixed values,
                        // whatever the form holds.
                        mparams.put("Lat", 0);
                        mparams.put("Log", 0);
                        mparams.put("Id", App.GetGuid());
                        mparams.put("Nam", TxtName.getText().toString());
                        mparams.put("Nit", TxtNit.getText().toString());
                        mparams.put("Ema", TxtEmail.getText().toString());
                        mparams.put("Mob", TxtCelular.getText().toString());
                        mparams.put("Pwd", TxtPwd.getText().toString());
                        mparams.put("Pla", TxtPlaca.getText().toString());
                        // Umg uses the same trimmed-Nit name as the FTP upload and the image load
                        // above.
                        mparams.put("Umg", "http://taxi-images.example/imagetaxi/" + TxtNit.getText().toString().trim() + ".jpg");
                        // Cod is String.hashCode of the untrimmed Nit text. It is the same for
                        // equal text but can be negative, and different Nits can share it.
                        mparams.put("Cod", TxtNit.getText().toString().hashCode());
                        mparams.put("Gcm", App.getIMEI());
                        mparams.put("Stt", 0);
                        mparams.put("IsA", 1);
                        mparams.put("Ttt", 0);
                        // Tct holds whatever value the spinner listener last stored in
                        // IdTypeCapasidad.
                        mparams.put("Tct", IdTypeCapasidad);
                        mparams.put("Cty", App.d.CityName());
                        // The request runs off the UI thread, and the tracking event is sent at
                        // once, before any response arrives.
                        RegisterAsync async = new RegisterAsync();
                        async.execute(mparams);
                        App.trackEvent("Registrar", "Nuevo Driver", TxtNit.getText().toString());
                    }
                }catch (Exception ex){}
            }
        });

        spTipoV.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
                IdTypeCapasidad = position;
            }
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        App.trackScreenView("REGISTRO DRIVER");
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Fades in when entering and out when leaving; the attached listener does nothing.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = null;
        if (enter) {
            anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        } else {
            anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        }
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { }
            @Override public void onAnimationEnd(Animation animation) { }
            @Override public void onAnimationRepeat(Animation animation) { }
        });
        return anim;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picture the camera took is shown and sent.
        if (requestCode != 1 || resultCode != Activity.RESULT_OK) return;
        // uri is the file from the last camera click, but the upload name is rebuilt from the
        // current Nit text. The two match only while Nit is unchanged since the capture.
        ImgDriver.setImageURI(uri);

        UploadingAsync async2 = new UploadingAsync(ruta_fotos,TxtNit.getText().toString().trim() + ".jpg");
        async2.execute();
    }

    /**
     * Accepts only a plain file name with no directory part, then compares canonical paths so that
     * the resolved file's parent is exactly the canonical folder. "123.jpg" passes, while
     * "a/123.jpg", null and "" fail. An IOException during canonicalisation also counts as
     * failure.
     */
    private static boolean staysInFolder(String folder, String name) {
        if (name == null || name.isEmpty() || !new File(name).getName().equals(name)) return false;
        try {
            File base = new File(folder).getCanonicalFile();
            return base.equals(new File(base, name).getCanonicalFile().getParentFile());
        } catch (IOException ex) {
            return false;
        }
    }

    /** Recompresses the captured photo and uploads it over FTP. */
        public class UploadingAsync extends AsyncTask<Void, Void, Void> {
            /**
             * Folder and name are kept apart so that doInBackground can recheck them with
             * staysInFolder and join them by concatenation, which needs the folder to end in a
             * slash.
             */
            String ruta_fotos="",localFilename="";
            public  UploadingAsync(String ruta_fotos,String localFilename){
                this.ruta_fotos = ruta_fotos;
                this.localFilename=localFilename;
            }
            @Override
            protected Void doInBackground(Void... params) {
                // The constructor accepts any pair of values, so the name is checked again before
                // any file is touched.
                if (!staysInFolder(ruta_fotos, localFilename)) {
                    return null;
                }
                try {
                    BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                    // The photo is decoded with default options and recompressed to JPEG quality
                    // 85, overwriting the captured file in place, so the file sent below is the
                    // recompressed one. A file that does not decode ends the task without an
                    // upload.
                    Bitmap bm = BitmapFactory.decodeFile(ruta_fotos + localFilename, btmapOptions);
                    if (bm == null) return null;
                    File file = new File(ruta_fotos,localFilename);
                    OutputStream fOut = new FileOutputStream(file);
                    bm.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                    fOut.flush();
                    fOut.close();
                    FTPClient con = new FTPClient();
                    try
                    {
                        con.setDataTimeout(100000);
                        // Only the host part of the App.d.Post() URL is used. connect(host) uses
                        // the FTP client's default port, so any port or path in that URL is
                        // ignored.
                        con.connect(Uri.parse(App.d.Post()).getHost());
                        FTPClientConfig conf = new FTPClientConfig("UNIX");
                        con.configure(conf);
                        // Nothing is sent if login fails, and the finally block still closes the
                        // connection.
                        if (con.login("FTP_USER", "FTP_PASSWORD"))
                        {
                            // Passive mode and binary type are set before storeFile so the JPEG
                            // bytes are sent unchanged.
                            con.enterLocalPassiveMode();
                            con.setFileType(FTP.BINARY_FILE_TYPE);
                            // The reply code is only printed; the upload goes ahead whatever it
                            // is.
                            int reply = con.getReplyCode();
                            System.out.println("Received Reply from FTP Connection:" + reply);
                            if(FTPReply.isPositiveCompletion(reply)) {
                                System.out.println("Connected Success");
                            }
                            FileInputStream in = new FileInputStream(new File(ruta_fotos + localFilename));
                            // The remote path is /ImageTaxi/ plus the same local name, so the
                            // image is keyed by the trimmed Nit.
                            boolean result = con.storeFile("/ImageTaxi/"+localFilename, in);
                            in.close();
                            if (result) Log.v("upload result", "succeeded");
                            con.logout();
                            con.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closes the connection on the exception and failed-login paths, where
                        // logout and disconnect were skipped.
                        if (con.isConnected()) con.disconnect();
                    }
                }
                catch(FileNotFoundException fnfe){
                    fnfe.printStackTrace();
                }catch(IOException ioe){
                    ioe.printStackTrace();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPreExecute() { super.onPreExecute();}
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }

        }

     /**
      * Posts the form JSON to Drivers/RegisterOrUpdateDriver. A non-null response is saved as
      * driver data, the app is marked as a taxi driver, InitFragment is shown and the activity
      * finishes. A null response, from an exception or from the client, only dismisses the dialog.
      */
     public class RegisterAsync extends AsyncTask<JSONObject, Void, JSONObject>{
            JSONObject mResponse;
            @Override
            protected JSONObject doInBackground(JSONObject... mparams) {
                try {
                    // getActivity is read on the background thread here, so the fragment must
                    // still be attached when the task runs.
                    ApiHttpAsync aClient = new ApiHttpAsync(getActivity(), "Drivers/RegisterOrUpdateDriver");
                    mResponse = aClient.Post(mparams[0]);
                } catch (Exception ex)
                {
                    Log.e("Register:", "Error:" + ex);
                    App.trackException(ex);
                    return null;
                }
                return mResponse;
            }
            @Override
            protected void onPostExecute(JSONObject response) {
                super.onPostExecute(response);
                try {
                    // The dialog is dismissed first whatever the response, so after a failed
                    // request the form stays usable.
                    mProgressDialog.dismiss();
                    mProgressDialog.cancel();
                    mProgressDialog = null;
                    if (response != null) {
                        App.d.setDatosDriver(response);
                        App.d.IsTaxista(true);
                        // onPostExecute already runs on the UI thread, so runOnUiThread runs the
                        // toast and the fragment replacement at once, before finish below.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getContext(), "Inicie la aplicacion Nuevamente", Toast.LENGTH_SHORT).show();
                                InitFragment mFragment = InitFragment.newInstance(App.orientation,"");
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.Contentfragment, mFragment, "InitFragment").commit();
                            }
                        });
                        // The activity finishes right after the replacement, matching the dialog
                        // text telling the user to start the app again.
                        getActivity().finish();
                    }
                }catch (Exception ex){

                }
        }
    }
}
