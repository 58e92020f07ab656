package com.valtelin;

public final class R
{
    public static final class drawable
    {
        /** Icone da barra de status do KeepAliveService. */
        public static final int ic_stat_keepalive=0x7f040000;

        public static final int splash_background=0x7f040001;

        public static final int splash_bar_fill=0x7f040002;
        public static final int splash_bar_head=0x7f040003;
        public static final int splash_bar_track=0x7f040004;
        public static final int splash_bar_track_tile=0x7f040005;

        public static final int splash_logo=0x7f040006;
        public static final int splash_progress=0x7f040007;

        public static final int splash_tip_wolf=0x7f040008;

        public static final int splash_tip_wolf_nn=0x7f040009;

        /** Um lobo por classe. */
        public static final int splash_wolf_archer=0x7f04000a;
        public static final int splash_wolf_bard=0x7f04000b;
        public static final int splash_wolf_deathknight=0x7f04000c;
        public static final int splash_wolf_druid=0x7f04000d;
        public static final int splash_wolf_mage=0x7f04000e;
        public static final int splash_wolf_shooter=0x7f04000f;
        public static final int splash_wolf_thief=0x7f040010;
        public static final int splash_wolf_voidcaller=0x7f040011;
        public static final int splash_wolf_warrior=0x7f040012;
    }

    public static final class string
    {
        public static final int app_name=0x7f080009;

        /** Titulo da notificacao do keepalive. */
        public static final int keepalive_title=0x7f08000c;

        /** Corpo da notificacao do keepalive. */
        public static final int keepalive_text=0x7f08000b;

        /** Nome do canal de notificacao (mostrado em Configuracoes do Android). */
        public static final int keepalive_channel_name=0x7f08000a;

        // ─── Status enriquecido ─────────────────────────────────────────────────

        /** Titulo com nivel. */
        public static final int status_title_level=0x7f080014;

        /** Titulo com profissao. */
        public static final int status_title_prof=0x7f080015;

        /** Linha de HP/MP. */
        public static final int status_hp=0x7f08000e;

        /** Linha de tarefa. */
        public static final int status_task=0x7f080012;

        /** Linha de tarefa concluida. */
        public static final int status_task_done=0x7f080013;

        /** Linha de raid com tempo em minutos. */
        public static final int status_raid_timer=0x7f080011;

        /** Raid prestes a aparecer (<1min). */
        public static final int status_raid_soon=0x7f08000f;

        /** Raid ja apareceu. */
        public static final int status_raid_spawned=0x7f080010;

        // ─── Canal e titulos de notificacoes de atencao (alertas) ──────────────

        /** Nome do canal de alertas (mostrado em Configuracoes do Android). */
        public static final int alerts_channel_name=0x7f080008;

        /** Notificacao "morreu" - titulo. */
        public static final int alert_death_title=0x7f080001;

        /** Notificacao "morreu" - corpo. */
        public static final int alert_death_text=0x7f080000;

        /** Notificacao "raid" - titulo. */
        public static final int alert_raid_title=0x7f080004;

        /** Notificacao "raid" - corpo. */
        public static final int alert_raid_text=0x7f080002;

        /** Notificacao "raid" - corpo com tempo. %1$d = minutos. */
        public static final int alert_raid_text_timer=0x7f080003;

        /** Notificacao "raid de favorito" - titulo. %1$s = nome da raid. */
        public static final int alert_raidfav_title=0x7f080007;

        /** Notificacao "raid de favorito" - corpo. %1$s = nome da raid. */
        public static final int alert_raidfav_text=0x7f080005;

        /** Notificacao "raid de favorito" - corpo com tempo. %1$s nome, %2$d minutos. */
        public static final int alert_raidfav_text_timer=0x7f080006;

        /** Legenda que antecede a dica na tela de splash. */
        public static final int splash_tip_label=0x7f08000d;
    }

    public static final class id
    {
        public static final int splash_art=0x7f050001;
        public static final int splash_phase2=0x7f050003;
        public static final int splash_logo=0x7f050002;
        public static final int splash_progress=0x7f050004;
        public static final int splash_tip_label=0x7f050007;
        public static final int splash_tip=0x7f050006;
        public static final int splash_tip_wolf=0x7f050008;
        public static final int splash_scrim=0x7f050005;

        public static final int input=0x7f050000;
    }

    public static final class mipmap
    {
        public static final int ic_launcher=0x7f070000;
    }

    public static final class dimen
    {
        public static final int activity_horizontal_margin=0x7f030000;
        public static final int activity_vertical_margin=0x7f030001;
        public static final int content_padding_normal=0x7f030002;
    }

    public static final class color
    {
        /** Escurecedor da tela de splash. */
        public static final int splash_scrim=0x7f020000;
    }

    public static final class style
    {
        /** ValteLinTheme - tema custom do app. */
        public static final int ValteLinTheme=0x7f090000;
    }

    public static final class layout
    {
        /** splash_overlay.xml - layout da tela de loading. */
        public static final int splash_overlay=0x7f060002;

        public static final int editor=0x7f060000;

        public static final int multiline_editor=0x7f060001;
    }

    public static final class array
    {
        /** Lista de dicas exibidas na tela de loading. */
        public static final int splash_tips=0x7f010000;
    }
}
