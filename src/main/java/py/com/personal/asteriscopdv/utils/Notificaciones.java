/*
 * Builds and posts one Android notification for newly arrived content of a single kind, chosen by
 * origen: oferta, comparativo, sabiasque, info or beneficio. Several items give a grouped inbox
 * summary that opens MainActivity at a fragment and tab, and each listed item is marked as already
 * notified through its DAO. A single item gives a notification whose intent carries that item's
 * download URL, id, detail flag, name and validity text. Each kind has its own notification id and
 * request code, so the kinds neither replace each other's notifications nor mix intent extras.
 */
package py.com.personal.asteriscopdv.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.List;

import py.com.personal.asteriscopdv.MainActivity;
import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.daos.BeneficioDao;
import py.com.personal.asteriscopdv.daos.ComparativoDao;
import py.com.personal.asteriscopdv.daos.InfoDao;
import py.com.personal.asteriscopdv.daos.OfertaDao;
import py.com.personal.asteriscopdv.daos.SabiasQueDao;
import py.com.personal.asteriscopdv.models.Beneficio;
import py.com.personal.asteriscopdv.models.Comparativo;
import py.com.personal.asteriscopdv.models.Info;
import py.com.personal.asteriscopdv.models.Oferta;
import py.com.personal.asteriscopdv.models.SabiasQue;

public class Notificaciones {

    private static final String TAG = Notificaciones.class.getSimpleName();


    /**
     * Only the list matching origen is read, and its element 0 is read unconditionally, so that
     * list must hold at least one item; the other lists may be null.
     */
    public static void notificarOfertas(Context context, String origen, List<Oferta> listaOferta, List<Comparativo> comparativos, List<SabiasQue> sabiasQues, List<Info> infos, List<Beneficio> beneficios) {

        NotificationCompat.Builder mBuilder;
        PendingIntent contentIntent;
        NotificationCompat.InboxStyle inboxStyle;

        String titulo = "";
        int cantidad = 0;

        String detalle = "";
        String url;
        String id = "";
        String nombre = "";
        String inicioVigencia = "";
        String finVigencia = "";
        String groupKey = "";
        String vigente = "";

        Intent intent;

        String tituloNotificacionIndividual = "";
        int idIntent = 0;
        int notificationID = 0;

        int fragmentPosition = 0;
        int tabPosition = 0;

        // Every case fills the same set of fields; an unknown origen matches no case, so the count
        // stays 0 and the single-item branch runs with empty fields.
        switch (origen) {
            case "oferta":
                // Each kind uses a distinct request code, so FLAG_UPDATE_CURRENT updates only the
                // PendingIntent of the same kind.
                idIntent = 11;
                // Each kind has its own notification id, so a new notify call for that kind
                // replaces the previous one.
                notificationID = 2;
                tabPosition  = 0;
                groupKey = "grupo_oferta";
                fragmentPosition = 0;
                cantidad = listaOferta.size();
                titulo = " nuevas ofertas!";
                tituloNotificacionIndividual = "¡Nuevas Ofertas!";
                id = listaOferta.get(0).getId();
                detalle = listaOferta.get(0).getDetalle();
                nombre = listaOferta.get(0).getNombre();
                inicioVigencia = listaOferta.get(0).getInicioVigencia();
                finVigencia = listaOferta.get(0).getFinVigencia();

                break;
            case "comparativo":
                idIntent = 22;
                notificationID = 4;
                tabPosition  = 1;
                groupKey = "grupo_comparativo";
                fragmentPosition = 0;
                cantidad = comparativos.size();
                titulo = " nuevos comparativos!";
                tituloNotificacionIndividual = "¡Nuevos Comparativos!";
                id = comparativos.get(0).getId();
                detalle = comparativos.get(0).getDetalle();
                nombre = comparativos.get(0).getNombre();
                inicioVigencia = comparativos.get(0).getInicioVigencia();
                finVigencia = comparativos.get(0).getFinVigencia();

                break;
            case "sabiasque":
                idIntent = 33;
                notificationID = 5;
                tabPosition  = 2;
                groupKey = "grupo_sabiasque";
                fragmentPosition = 0;
                cantidad = sabiasQues.size();
                titulo = " nuevos sabias que!";
                tituloNotificacionIndividual = "¡Nuevos Sabias Que!";
                id = sabiasQues.get(0).getId();
                detalle = sabiasQues.get(0).getDetalle();
                nombre = sabiasQues.get(0).getNombre();
                inicioVigencia = sabiasQues.get(0).getInicioVigencia();
                finVigencia = sabiasQues.get(0).getFinVigencia();

                break;
            // Info and beneficio items set no validity dates, so those strings stay empty and
            // VIGENTE is never added for them.
            case "info":
                idIntent = 44;
                notificationID = 6;
                tabPosition  = 0;
                groupKey = "grupo_info";
                fragmentPosition = 1;
                cantidad = infos.size();
                titulo = " nuevas infos!";
                tituloNotificacionIndividual = "¡Nuevas Infos!";
                id = infos.get(0).getId();
                detalle = infos.get(0).getDetalle();
                nombre = infos.get(0).getNombre();

                break;
            case "beneficio":
                idIntent = 55;
                notificationID = 7;
                tabPosition  = 1;
                groupKey = "grupo_beneficio";
                fragmentPosition = 1;
                cantidad = beneficios.size();
                titulo = " nuevos beneficios!";
                tituloNotificacionIndividual = "¡Nuevos Beneficios!";
                id = beneficios.get(0).getId();
                detalle = beneficios.get(0).getDetalle();
                nombre = beneficios.get(0).getNombre();

                break;
        }

        // All kinds post to one channel; on Android O and later it is created just before posting.
        String CHANNEL_ID = "ventas_channel_01";
        mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(tituloNotificacionIndividual)
                .setContentText(cantidad + titulo)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_oferta_white);

        // The inbox style is attached only in the multi-item branch; a single item shows plain
        // title and text.
        inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(cantidad + titulo);

        intent = new Intent(context, MainActivity.class);

        // Several items get a grouped summary; one item, or none, opens directly on that item's
        // content.
        if (cantidad > 1) {

            intent.putExtra("FRAGMENT_POSITION", fragmentPosition);
            intent.putExtra("TAB_POSITION", tabPosition);
            // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task and discards any
            // activities already open.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                //Es requerido especificar el tipo de PendingIntent
                contentIntent = PendingIntent.getActivity(context, idIntent, intent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            }
            else{
                contentIntent = PendingIntent.getActivity(context, idIntent, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

            }
            // Each item is listed by name and saved with notificar set to false, so it is not
            // notified again; the single-item branch does not do this update.
            switch (origen) {
                case "oferta":
                    for (Oferta oferta : listaOferta) {
                        inboxStyle.addLine(oferta.getNombre());
                        oferta.setNotificar("false");
                        OfertaDao dao = new OfertaDao(context.getContentResolver());
                        dao.update(oferta);
                    }
                    break;
                case "comparativo":
                    for (Comparativo comparativo : comparativos) {
                        inboxStyle.addLine(comparativo.getNombre());
                        comparativo.setNotificar("false");
                        ComparativoDao dao = new ComparativoDao(context.getContentResolver());
                        dao.update(comparativo);
                    }
                    break;
                case "sabiasque":
                    for (SabiasQue sq : sabiasQues) {
                        inboxStyle.addLine(sq.getNombre());
                        sq.setNotificar("false");
                        SabiasQueDao dao = new SabiasQueDao(context.getContentResolver());
                        dao.update(sq);
                    }
                    break;
                case "info":
                    for (Info info : infos) {
                        inboxStyle.addLine(info.getNombre());
                        info.setNotificar("false");
                        InfoDao dao = new InfoDao(context.getContentResolver());
                        dao.update(info);
                    }
                    break;
                case "beneficio":
                    for (Beneficio beneficio : beneficios) {
                        inboxStyle.addLine(beneficio.getNombre());
                        beneficio.setNotificar("false");
                        BeneficioDao dao = new BeneficioDao(context.getContentResolver());
                        dao.update(beneficio);
                    }
                    break;
            }



            mBuilder.setStyle(inboxStyle);
            // Marked as the summary of its kind's group, so later grouped posts of the same kind
            // share one stack.
            mBuilder.setGroup(groupKey);
            mBuilder.setGroupSummary(true);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Capitalizes origen for the endpoint name; for example, sabiasque becomes Sabiasque.
            String primeraLetraMayuscula = origen.substring(0, 1).toUpperCase() + origen.substring(1);
            // A detalle value of exactly 1 picks the detail download endpoint; any other value,
            // including empty, picks the cover endpoint.
            if(detalle.compareTo("1")==0){
                url = "https://pdv.example/portal/ventas/"+origen+"/descargar" +primeraLetraMayuscula+"DetallePorId/"+id;
            }else{
                url = "https://pdv.example/portal/ventas/"+origen+"/descargar" +primeraLetraMayuscula+"PortadaPorId/"+id;
            }
            intent.putExtra("URL", url);
            intent.putExtra("ID", id);
            intent.putExtra("DETALLE", detalle);
            intent.putExtra("NOMBRE", nombre);
            intent.putExtra("ORIGEN", origen);
            // Validity text is built only when both dates are present.
            if (!inicioVigencia.isEmpty() && !finVigencia.isEmpty()) {
                try {
                    // The stored dates are parsed with this pattern and reformatted for display
                    // through DateUtils.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    inicioVigencia = DateUtils.format(sdf.parse(inicioVigencia), DateUtils.Format.DATE_VIEW);
                    finVigencia = DateUtils.format(sdf.parse(finVigencia), DateUtils.Format.DATE_VIEW);
                    vigente = "Vigente desde " + inicioVigencia + " hasta " + finVigencia;
                } catch (Exception e) {
                    Utils.imprimirError(TAG, e);
                    vigente = "Vigente desde " + inicioVigencia + " hasta " + finVigencia;
                }
                intent.putExtra("VIGENTE", vigente);
            }
            // The single-item intent carries only the fragment position, not the tab.
            intent.putExtra("FRAGMENT_POSITION", fragmentPosition);
            mBuilder.setContentTitle(tituloNotificacionIndividual);
            mBuilder.setContentText(nombre);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                //Es requerido especificar el tipo de PendingIntent
                contentIntent = PendingIntent.getActivity(context, idIntent, intent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            }
            else{
                contentIntent = PendingIntent.getActivity(context, idIntent, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

            }
        }

        // contentIntent is assigned in both branches, so every notification opens MainActivity
        // when tapped.
        mBuilder.setContentIntent(contentIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (mNotificationManager != null) {
            // From Android O on, a notification posted to a channel that does not exist is not
            // shown, so the channel is created before notify.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = context.getString(R.string.app_name);
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            // Posting with the kind's fixed id replaces any earlier notification of that kind
            // still on screen.
            mNotificationManager.notify(notificationID, mBuilder.build());
        }
    }
}
