/*
 * Shows the installed packages that AppsManager.isSystemPackage rejects, sorted by label, and lets
 * the user open or uninstall them. refill rebuilds the static myapps list from the package
 * manager, flush binds it to the list view through MyAppsAdapter, and tapping a row opens a
 * context menu whose actions index myapps by row position. Uninstalling launches the system delete
 * screen with request code 555, and onActivityResult reloads the list into the existing adapter.
 */
package com.garlaren.apksdrop.drawer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.appTools.AppTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyApps extends Fragment {


    View view;
    MyAppsAdapter adaptador;
    /**
     * Static, so the list, its rows and all installed packages are shared by every instance of
     * this fragment.
     */
    public static ListView lstOpciones;
    public static List<PackageInfo> myapps;
    public static List<PackageInfo> allapps;
    /**
     * Set in refill; the comparator, the context menu and the adapter all read labels and icons
     * through it, so refill must run first.
     */
    PackageManager packageManager;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.my_listview, container, false);
        refresh(); // Siempre hacemos refill antes de mostrar la lista
        return view;
    }



    /**
     * The clicked row's position indexes myapps, so the adapter must hold the same items in the
     * same order.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Inflamos el menú de contexto
        getActivity().getMenuInflater().inflate(R.menu.apps_manager_contextual, menu);

        // Obtenemos el objeto AdapterContextMenuInfo a partir del parámetro menuInfo
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Obtenemos el nombre de la app pulsada
        CharSequence headerTitle = packageManager.getApplicationLabel(myapps.get(info.position).applicationInfo);

        // Establecemos el título del menú con el string anterior
        menu.setHeaderTitle(headerTitle);
    }

    /**
     * Both actions read the package at the long-pressed row's position from myapps.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Obtenemos el objeto AdapterContextMenuInfo a partir del método getMenuInfo()
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // Consultamos el identificador del elemento seleccionado
        switch (item.getItemId()) {

            case R.id.abrir:
                Log.d("apksdrop", "Abrir: " + myapps.get(info.position).packageName);
                AppTools.open(getActivity(), myapps.get(info.position).packageName, 0);
                return true;

            case R.id.eliminar:
                Splash.traceAnalytics("desinstalarApp", (String) packageManager.getApplicationLabel(myapps.get(info.position).applicationInfo), "desdeMenu");
                uninstallPackage(myapps.get(info.position).packageName);
                return true;

            default:
                break;
        }
        return super.onContextItemSelected(item);
    }


    private void refill() {
        // A new list replaces the old one each time, so an adapter built earlier still holds the
        // previous list object; onActivityResult copies into it.
        myapps = new ArrayList<PackageInfo>();
        packageManager = getActivity().getPackageManager();

        // Obtenemos la lista de aplicaciones
        myapps.clear();

        allapps = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        for(int i=0; i < allapps.size(); i++){
            PackageInfo pi = allapps.get(i);
            if (!AppsManager.isSystemPackage(pi))
                myapps.add(pi);
        }


        // Ordenamos la lista alfabéticamente
        Collections.sort(myapps, new Comparator<PackageInfo>() {
            @Override
            public int compare(PackageInfo packageInfo, PackageInfo packageInfo2) {
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                // Labels are compared with String.compareTo, which is case-sensitive: "Zoom" sorts
                // before "apple" because uppercase letters have lower code points.
                String s1 = (String) packageManager.getApplicationLabel(packageInfo.applicationInfo);
                String s2 = (String) packageManager.getApplicationLabel(packageInfo2.applicationInfo);
                return s1.compareTo(s2);
            }
        });
    }

    /**
     * Creates a new adapter over myapps and registers the list for context menus; a normal tap
     * also opens that menu, so open and uninstall are reachable without a long press.
     */
    private void flush() {
        adaptador = new MyAppsAdapter(getActivity(), myapps);
        lstOpciones = (ListView) view.findViewById(R.id.mylistview);
        lstOpciones.setAdapter(adaptador);
        registerForContextMenu(lstOpciones);

        lstOpciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Open the contextual menu
               view.showContextMenu();

            }
        });

    }




    class MyAppsAdapter extends ArrayAdapter<PackageInfo> {
        LayoutInflater inflater;
        Context context;

        public MyAppsAdapter(Context context, List<PackageInfo> myapps){
            super(context,0, myapps);
            this.context = context;
        }

        /**
         * A fresh row is inflated on every call and filled with the label, version name and icon;
         * the uninstall icon captures this row's package name.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Obtenemos la app almacenada en la posición indicada
            PackageInfo item = getItem(position);
            final String packageName = item.packageName;
            final String label = (String) packageManager.getApplicationLabel(item.applicationInfo);
            String version = item.versionName;


            Drawable icondraw = null;
            // If the package is gone since the list was built, the icon stays null and the row is
            // shown without one.
            try {
                icondraw =
                        packageManager.getApplicationIcon(item.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            inflater = (LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.my_apps, parent, false);

            TextView titulo = (TextView) view.findViewById(R.id.text1);
            titulo.setText(label);

            TextView subtitulo = (TextView) view.findViewById(R.id.text2);
            subtitulo.setText(version);

            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            icon.setBackground(icondraw);

            ImageView opicon = (ImageView) view.findViewById(R.id.opicon);
            // The uninstall icon gives a one-tap path to the same uninstall flow as the context
            // menu.
            opicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Splash.traceAnalytics("desinstalarApp", label, "desdeMenu");
                    uninstallPackage(packageName);
                }
            });

            return view;
        }
    }

    private void uninstallPackage(String packageName){
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        // Request code 555 is what onActivityResult checks to reload the list.
        startActivityForResult(uninstallIntent, 555);
    }

    private void refresh() {
        refill();
        flush();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for any result code, so a cancelled uninstall also refreshes. Clearing the
        // adapter empties the list it was built on, then the new myapps contents are copied in,
        // keeping positions aligned with myapps for the context menu.
        if (requestCode==555) {
            adaptador.clear();
            refill();
            adaptador.addAll(myapps);
            adaptador.notifyDataSetChanged();
        }

        Log.d("Update", "Request code myapps " + requestCode);
        Log.d("Update", "Result code myapps " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
    }



}
