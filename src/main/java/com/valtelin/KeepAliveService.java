package com.valtelin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import java.text.NumberFormat;

import org.json.JSONObject;

/**
 * KeepAliveService - Foreground Service MINIMO cuja funcao e hospedar uma
 * notificacao persistente enquanto o jogo esta aberto, opcionalmente com o
 * status atual (personagem, tarefa, raid), e disparar alertas de "atencao".
 *
 * Comportamento:
 *  - START_NOT_STICKY - NAO e reiniciado pelo SO depois de destruido.
 *  - Mantem um PowerManager.PARTIAL_WAKE_LOCK enquanto o servico vive.
 *  - AÇAO da notificacao: tap abre o launcher do app.
 *  - Sem botao "Parar" - usuario sai do jogo pela UI normal.
 */
public class KeepAliveService extends Service
{
    private static final String CHANNEL_ID = "valtelin_keepalive";
    private static final int    NOTIFICATION_ID = 7001;

    /**
     * Canal separado, ALTA importancia, com vibracao, para alertas de "atencao"
     * do jogador (morte, raid, raid de favorito).
     */
    private static final String ALERT_CHANNEL_ID = "valtelin_alerts";

    /**
     * Notificacao "morreu" usa ID separado do keepalive para NAO sobrescrever a
     * notificacao principal. Mesma logica para raid (7003) e raid de favorito (7004).
     * Os IDs por categoria fazem com que o Android trate os alertas como
     * notificacoes independentes.
     */
    private static final int    ALERT_NOTIFICATION_ID = 7002;

    public static final int ALERT_DEATH       = 0;
    public static final int ALERT_RAID        = 1;
    public static final int ALERT_RAID_FAVORITE = 2;

    /**
     * Snapshot do status mais recente, mantido apenas em memoria. NAO e
     * serializado para disco.
     */
    private static volatile String statusJson = null;

    /**
     * This is true only between onCreate and onDestroy. setStatus checks it to decide whether to
     * re-post the notification.
     */
    private static volatile boolean running = false;

    private PowerManager.WakeLock wakeLock = null;

    @Override
    public void onCreate()
    {
        // Foreground Service em Android 8.0+ DEVE chamar startForeground() logo
        // apos o startForegroundService() - senao o sistema mata o app.
        super.onCreate();

        // This is set before build() and startForeground, so a setStatus call that races with
        // startup may already re-post.
        running = true;

        // startForeground runs before the wake lock is taken, so a wake-lock failure cannot keep
        // the service out of the foreground.
        startForeground(NOTIFICATION_ID, build(this));

        // WakeLock parcial: impede a CPU de hibernar enquanto o servico esta vivo.
        try
        {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

            if (pm != null)
            {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "valtelin:keepalive");
                // When not reference-counted, one release() frees the lock however many times it
                // was acquired. acquire() has no timeout, so the lock is held until onDestroy.
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire();
            }
        }
        catch (Exception ignore) { wakeLock = null; }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_NOT_STICKY: se o SO matar, NAO recria.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        running = false;

        if (wakeLock != null)
        {
            try { if (wakeLock.isHeld()) wakeLock.release(); } catch (Exception ignore) {}
            wakeLock = null;
        }

        // true also removes the ongoing notification.
        stopForeground(true);

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    private static void ensureChannel(Context ctx)
    {
        // Channels exist only from API 26. Older versions use the plain Builder below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        // IMPORTANCE_LOW = sem som, sem heads-up - apenas aparece na shade.
        NotificationChannel ch = new NotificationChannel(CHANNEL_ID, ctx.getString(R.string.keepalive_channel_name), NotificationManager.IMPORTANCE_LOW);
        ch.setShowBadge(false);

        NotificationManager nm = (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);
        if (nm != null) nm.createNotificationChannel(ch);
    }

    /**
     * PendingIntent que abre o launcher do app - chamado pela notificacao no tap.
     * Reusa a Activity do topo (FLAG_ACTIVITY_SINGLE_TOP), evitando empilhar duplicadas.
     */
    private static PendingIntent launchIntent(Context ctx, int requestCode)
    {
        // With no launcher intent the notification gets no tap action.
        Intent i = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());

        if (i == null) return null;

        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_IMMUTABLE em Android 6+ (obrigatorio em API 31+).
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;

        return PendingIntent.getActivity(ctx, requestCode, i, flags);
    }

    // Formata um long com separadores de milhar da localidade do sistema (ex: "1,234"
    // ou "1.234"). Os valores de HP/mana chegam como long e o progresso da tarefa
    // como texto; ambos passam por aqui antes de irem para a notificacao.
    private static String num(long n)
    {
        try { return NumberFormat.getIntegerInstance().format(n); }
        catch (Exception e) { return Long.toString(n); }
    }

    private static String numText(String s)
    {
        if (s == null) return "0";

        // For example, "1234" becomes "1,234" or "1.234" depending on locale. Non-numeric text
        // such as "abc" is returned unchanged, and null gives "0".
        try { return num(Long.parseLong(s.trim())); }
        catch (Exception e) { return s; }
    }

    /** Constroi a notificacao atual. Formata o statusJson quando presente. */
    private static Notification build(Context ctx)
    {
        ensureChannel(ctx);

        String title = null;
        String text  = null;
        String big   = null;
        int    pct   = -1; // -1 = nao usar progresso, 0..100 = mostrar bar

        // The volatile field is read once, so the whole build uses one snapshot even if setStatus
        // replaces it meanwhile.
        String snap = statusJson;

        if (snap != null && snap.length() > 0)
        {
            try
            {
                JSONObject o = new JSONObject(snap);

                // ─── Linha principal: char + level + HP/mana ────────────────────
                if (o.has("name"))
                {
                    String name = o.optString("name", "");
                    int    lvl  = o.optInt("level", 0);
                    int    prof = o.optInt("prof", 0);
                    int    xpPct= o.optInt("pct", 0);

                    // When "prof" is present it takes precedence over "level" in the title.
                    title = o.has("prof")
                        ? ctx.getString(R.string.status_title_prof, name, prof, xpPct)
                        : ctx.getString(R.string.status_title_level, name, lvl, xpPct);
                    text  = ctx.getString(R.string.status_hp, num(o.optLong("hp", 0)), num(o.optLong("maxHp", 0)), num(o.optLong("mana", 0)), num(o.optLong("maxMana", 0)));
                    // XP percent is only the first candidate for the bar. A task section below
                    // overrides it.
                    pct   = xpPct;

                    // Big view comeca com a linha de HP/MP.
                    big = text;
                }

                // ─── Linha de tarefa (se houver) ────────────────────────────────
                JSONObject task = o.optJSONObject("task");

                if (task != null)
                {
                    int tpct = task.optInt("pct", 0);
                    String tline;

                    if (task.optBoolean("completed", false))
                    {
                        tline = ctx.getString(R.string.status_task_done, task.optString("name",""));
                        tpct  = 100;
                    }
                    else
                    {
                        tline = ctx.getString(R.string.status_task, task.optString("name",""), numText(task.optString("current","0")), numText(task.optString("total","0")), tpct);
                    }

                    // Sections run in the order character, task, raid. The last one present sets
                    // the collapsed text, while big keeps every line.
                    pct  = tpct;
                    text = tline;
                    big  = (big == null) ? tline : (big + "\n" + tline);
                }

                // ─── Linha de raid (se houver) ──────────────────────────────────
                JSONObject rd = o.optJSONObject("raid");

                if (rd != null)
                {
                    String rname = rd.optString("name", "");
                    int sl = rd.optInt("secondsLeft", 0);
                    String rline;

                    // A value of 0 or less means the raid has spawned. For example, 30 gives
                    // "soon", and 61 gives (61+59)/60 = 2 minutes, rounded up.
                    if (sl <= 0)         rline = ctx.getString(R.string.status_raid_spawned, rname);
                    else if (sl < 60)    rline = ctx.getString(R.string.status_raid_soon, rname);
                    else                 rline = ctx.getString(R.string.status_raid_timer, rname, (sl + 59) / 60);

                    // The raid line replaces the collapsed text but leaves the progress bar alone.
                    text = rline;
                    big = (big == null) ? rline : (big + "\n" + rline);
                }
            }
            catch (Exception ignore)
            {
                // Any parse error discards the partial results, so the neutral fallback texts are
                // shown instead of a half-filled notification.
                title = null;
                text  = null;
                big   = null;
                pct   = -1;
            }
        }

        // Fallbacks: mensagens neutras quando nao temos dado real ainda.
        if (title == null) title = ctx.getString(R.string.keepalive_title);
        if (text  == null) text  = ctx.getString(R.string.keepalive_text);

        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            builder = new Notification.Builder(ctx, CHANNEL_ID);
        }
        else
        {
            builder = new Notification.Builder(ctx);
        }

        builder
            .setSmallIcon(R.drawable.ic_stat_keepalive)
            .setContentTitle(title)
            .setContentText(text)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setColor(0xFFB00000)
            .setCategory(Notification.CATEGORY_SERVICE);

        // BigTextStyle: quando ha varias linhas o usuario expande a shade e ve tudo.
        if (big != null && big.length() > 0)
        {
            builder.setStyle(new Notification.BigTextStyle().bigText(big));
        }

        // Determinate progress bar - mostra apenas quando ha porcentagem (XP ou tarefa).
        if (pct >= 0)
        {
            // Values above 100 are clamped. A negative percent coming from the JSON hides the bar,
            // just like -1 does.
            builder.setProgress(100, Math.min(100, pct), false);
        }

        // Request code 0 is reserved for this notification. Alerts use type + 1, so
        // FLAG_UPDATE_CURRENT never overwrites one with another.
        PendingIntent pi = launchIntent(ctx, 0);

        if (pi != null) builder.setContentIntent(pi);

        return builder.build();
    }

    public static void start(Context ctx)
    {
        Intent intent = new Intent(ctx, KeepAliveService.class);

        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // On API 26+ the service must call startForeground soon after this; onCreate does
                // so.
                ctx.startForegroundService(intent);
            }
            else
            {
                ctx.startService(intent);
            }
        }
        catch (Exception ignore) {} // Falha silenciosa - app funciona sem o servico.
    }

    public static void stop(Context ctx)
    {
        try { ctx.stopService(new Intent(ctx, KeepAliveService.class)); }
        catch (Exception ignore) {} // Idem.
    }

    /**
     * Atualiza o snapshot de status e re-posta a notificacao in-place.
     *
     * Nao re-posta se o servico NAO esta rolando (running == false); o snapshot
     * fica guardado para a proxima notificacao construida.
     */
    public static void setStatus(Context ctx, String json)
    {
        // An empty string is stored as null, so the next build falls back to the neutral texts.
        statusJson = (json == null || json.length() == 0) ? null : json;

        // The snapshot is kept even when not running and is used by the next build().
        if (!running) return;

        try
        {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);

            // This uses the same ID as startForeground, so it replaces the foreground notification
            // rather than adding another.
            if (nm != null) nm.notify(NOTIFICATION_ID, build(ctx));
        }
        catch (Exception ignore) {} // Permissao revogada etc - nao quebra o app.
    }

    /**
     * Dispara uma notificacao de "atencao" do jogo. Usa um canal SEPARADO (ALTA
     * importancia + vibracao) e ID dedicado por categoria para NAO substituir
     * a notificacao principal do keepalive. Auto-cancelavel ao toque.
     *
     * Tipos validos: {@link #ALERT_DEATH}, {@link #ALERT_RAID},
     * {@link #ALERT_RAID_FAVORITE}; outros tipos sao ignorados.
     *
     * O parametro {@code extra} varia por tipo:
     *  - DEATH / RAID nao usam extra.
     *  - RAID_FAVORITE usa o NOME da raid.
     *
     * Excecoes (permissao revogada etc.) sao ignoradas para NAO quebrar o jogo.
     */
    public static void alert(Context ctx, int type, String extra, int secondsLeft)
    {
        // A null name is formatted as an empty string in the raid-favorite texts.
        if (extra == null) extra = "";

        // Resolve titulo/texto por tipo.
        String title, body;
        // For example, 90 s gives 2 min. Any secondsLeft of 0 or less gives 0, which selects the
        // untimed text.
        int minutes = (secondsLeft + 59) / 60; // minutos arredondados pra cima

        switch (type)
        {
            case ALERT_DEATH:
                title = ctx.getString(R.string.alert_death_title);
                body  = ctx.getString(R.string.alert_death_text);
                break;

            case ALERT_RAID:
                title = ctx.getString(R.string.alert_raid_title);
                body  = (minutes > 0)
                    ? ctx.getString(R.string.alert_raid_text_timer, minutes)
                    : ctx.getString(R.string.alert_raid_text);
                break;

            case ALERT_RAID_FAVORITE:
                title = ctx.getString(R.string.alert_raidfav_title, extra);
                body  = (minutes > 0)
                    ? ctx.getString(R.string.alert_raidfav_text_timer, extra, minutes)
                    : ctx.getString(R.string.alert_raidfav_text, extra);
                break;

            // An unknown type returns before any channel or notification work.
            default: return;
        }

        try
        {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);

            if (nm == null) return;

            // Garante o canal (somente API 26+).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Creating the channel on every alert is allowed. Once the channel exists, the
                // system keeps its settings, including any the user changed.
                NotificationChannel ch = new NotificationChannel(ALERT_CHANNEL_ID, ctx.getString(R.string.alerts_channel_name), NotificationManager.IMPORTANCE_HIGH);
                ch.enableVibration(true);
                nm.createNotificationChannel(ch);
            }

            Notification.Builder b;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                b = new Notification.Builder(ctx, ALERT_CHANNEL_ID);
            }
            else
            {
                b = new Notification.Builder(ctx)
                    // Em API < 26 usar prioridade alta + defaults para
                    // aproximar o comportamento do canal IMPORTANCE_HIGH.
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setDefaults(Notification.DEFAULT_ALL);
            }

            b.setSmallIcon(R.drawable.ic_stat_keepalive)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setColor(0xFFB00000)
                .setCategory(Notification.CATEGORY_EVENT);

            // Com secondsLeft conhecido, setWhen() + chronometer em contagem
            // regressiva deixa o Android atualizar o tempo sem re-postar.
            if (secondsLeft > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                // The long 1000L makes the product long, so large secondsLeft cannot overflow int.
                long endsAt = System.currentTimeMillis() + secondsLeft * 1000L;
                b.setWhen(endsAt)
                    .setShowWhen(true)
                    .setUsesChronometer(true)
                    .setChronometerCountDown(true);
            }

            PendingIntent pi = launchIntent(ctx, type + 1);

            if (pi != null) b.setContentIntent(pi);

            // IDs are 7002 for death, 7003 for raid and 7004 for favorite raid. A new alert of the
            // same type replaces the previous one.
            nm.notify(ALERT_NOTIFICATION_ID + type, b.build());
        }
        catch (Exception ignore) {}
    }
}
