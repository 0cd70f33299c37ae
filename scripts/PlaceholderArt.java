// Draws the placeholder art of src/main/res/drawable as PNGs: one solid shape each, with a short word
// where the image is all a control shows. Run from the project root: java scripts/PlaceholderArt.java
import java.awt.*;
import java.awt.font.TextLayout;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Holds the art table and a main method that turns each row of that table into one PNG.
 */
public class PlaceholderArt {
    // name, shape (o oval, r rounded rectangle, c the same with the word cut out, for a tinted FAB),
    // width (0: fits the word), height, colour (RRGGBB or AARRGGBB), word
    static final String ART = """
        icon_back_black r 0 24 ECEFF1 Back
        ic_back_black r 0 24 ECEFF1 Back
        icon_add_black c 24 24 2E7D32 Add
        icon_search r 0 24 FFA000 Search
        icon_delete r 0 24 C62828 Delete
        icon_email r 0 24 6A1B9A Mail
        icon_edit r 0 24 F9A825 Edit
        icon_calendar_date r 0 24 1565C0 Date
        icon_calendar_time r 0 24 00897B Time
        ic_wg_bookmark_unselected r 0 24 BDBDBD Save
        ic_wg_bookmark_selected_yellow r 0 24 FBC02D Saved
        icon_flash r 0 24 FFEB3B Flash
        icon_more_vertical r 0 24 ECEFF1 More
        icon_more_vertical_dark r 0 24 616161 More
        icon_play_video r 0 24 D32F2F Play
        icon_reorder r 0 24 BDBDBD Move
        icon_refresh r 0 24 1565C0 Refresh
        icon_format_bold_on r 32 24 1565C0 Bold
        icon_format_bold_off r 32 24 9E9E9E Bold
        icon_format_italic_on r 32 24 1565C0 Italic
        icon_format_italic_off r 32 24 9E9E9E Italic
        icon_format_bulleted_list_on r 32 24 1565C0 • List
        icon_format_bulleted_list_off r 32 24 9E9E9E • List
        icon_format_numbered_list_on r 32 24 1565C0 1. List
        icon_format_numbered_list_off r 32 24 9E9E9E 1. List
        icon_clear r 0 18 9E9E9E Clear
        icon_close r 0 18 EF9A9A Close
        custom_tag_close_button r 0 18 757575 Remove
        icon_attachment r 0 20 546E7A File
        icon_audio_notes r 0 32 7B1FA2 Audio
        icon_video_notes r 0 32 D32F2F Video
        ic_visible_on r 24 24 1B5E8C Show
        ic_visibility_off r 24 24 E0712B Hide
        icon_back r 24 24 FFFFFF Back
        icon_capture_image r 24 24 4FC3F7 Photo
        icon_record_video r 24 24 81C784 Video
        icon_record_audio r 24 24 FFB74D Audio
        icon_done r 24 24 43A047 Done
        ic_mediaplayer_close r 24 24 E53935 Close
        ic_mediaplayer_enter_fullscreen r 24 24 ECEFF1 Full
        ic_mediaplayer_exit_fullscreen r 24 24 90A4AE Exit
        ic_mediaplayer_fast_backward r 24 24 7E57C2 Rew
        ic_mediaplayer_fast_forward r 24 24 AB47BC Fwd
        ic_mediaplayer_play r 24 24 66BB6A Play
        ic_mediaplayer_pause r 24 24 FFA726 Pause
        ic_mediaplayer_play_icon_large o 64 64 CC66BB6A Play
        ic_mediaplayer_replay_icon o 64 64 29B6F6 Again
        ic_mediaplayer_player_default r 24 24 424242
        auth_arrow_up r 24 12 E0712B
        auth_drop_down_spinner r 24 12 12405F
        ic_wg_asset_type_audio o 24 24 7B1FA2
        ic_wg_asset_type_core_concepts o 24 24 2E7D32
        ic_wg_asset_type_example o 24 24 00897B
        ic_wg_asset_type_purdue_owl o 24 24 5D4037
        ic_wg_asset_type_quiz o 24 24 EF6C00
        ic_wg_asset_type_text o 24 24 1565C0
        ic_wg_asset_type_video o 24 24 D32F2F
        ic_wg_bookmark o 24 24 FBC02D
        ic_wg_disciplines o 24 24 6A1B9A
        ic_wg_grammer o 24 24 EF6C00
        ic_wg_research o 24 24 2E7D32
        ic_wg_writing o 24 24 1565C0
        icon_accordion_open_layer_list o 10 10 FFD54F
        icon_add_task r 24 24 2E7D32
        icon_add_task_disabled r 24 24 BDBDBD
        icon_completed o 20 20 2E7D32
        icon_up_arrow_default r 16 16 FF8A65
        icon_down_arrow_default o 16 16 64B5F6
        icon_up_arrow_default_black r 16 16 BF360C
        icon_down_arrow_default_black o 16 16 0D47A1
        icon_up_arrow_selected r 16 16 E64A19
        icon_down_arrow_selected o 16 16 1565C0
        icon_image_placeholder r 96 96 CFD8DC
        icon_item_not_selected o 24 24 E0E0E0
        icon_item_selected o 24 24 FFB300
        icon_microphone_black o 24 24 000000
        icon_pause r 24 24 1E88E5
        icon_stop r 24 24 D32F2F
        icon_next_right o 16 16 757575
        icon_audio o 24 24 FF8F00
        icon_shortcut_barcode r 24 24 212121
        icon_shortcut_notebook r 24 24 EF6C00
        icon_shortcut_projects r 24 24 1565C0
        icon_shortcut_sources r 24 24 2E7D32
        icon_wg_quiz_answer_correct o 24 24 2E7D32
        icon_wg_quiz_answer_incorrect o 24 24 C62828
        icon_wg_quiz_answer_not_selected o 24 24 E0E0E0
        icon_wg_quiz_answer_selected o 24 24 1565C0
        icon_wg_quiz_progress_active o 24 24 1565C0
        icon_wg_quiz_progress_correct o 24 24 2E7D32
        icon_wg_quiz_progress_idle o 24 24 E0E0E0
        icon_wg_quiz_progress_incorrect o 24 24 C62828
        image_empty_projects r 120 120 BBDEFB
        """;

    /** WCAG relative luminance of an sRGB colour. */
    static double luminance(Color c) {
        // Each channel is scaled to 0..1, linearised, then weighted .2126, .7152 and .0722. The
        // weights add up to 1, so black gives 0 and white gives 1.0.
        double l = 0;
        for (double[] p : new double[][] {{c.getRed(), .2126}, {c.getGreen(), .7152}, {c.getBlue(), .0722}}) {
            double v = p[0] / 255;
            // Channel values at or below .03928 are on the linear part of the sRGB curve and are
            // just divided by 12.92. Brighter values go through the 2.4 power curve.
            l += p[1] * (v <= .03928 ? v / 12.92 : Math.pow((v + .055) / 1.055, 2.4));
        }
        return l;
    }

    public static void main(String[] args) throws Exception {
        // This must be set before the first image or graphics is created, so the script runs on a
        // machine with no display.
        System.setProperty("java.awt.headless", "true");
        // A 1×1 scratch graphics is used only to measure text. A row with width 0 needs its word
        // width before its real image can be sized.
        Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        // strip drops the text block's trailing newline, so the last row does not yield an empty
        // line.
        for (String line : ART.strip().split("\n")) {
            // The limit of 6 keeps any spaces inside the word. For example "• List" and "1. List"
            // stay whole, and a row with only five fields has no word.
            String[] f = line.trim().split(" ", 6);
            int w = Integer.parseInt(f[2]), h = Integer.parseInt(f[3]);
            // A six-digit colour gets an opaque FF alpha prepended. The value is parsed as a long
            // because alphas above 7F, such as CC66BB6A, overflow Integer.parseInt. The cast back
            // to int keeps all 32 bits, and the true flag makes Color read the top byte as alpha.
            Color colour = new Color((int) Long.parseLong(f[4].length() == 6 ? "FF" + f[4] : f[4], 16), true);
            String word = f.length > 5 ? f[5] : null;
            // The start size is half the height plus one, capped at 24. Heights 24, 32 and 64 give
            // 13, 17 and 24 points. When the width is fixed, the next line then shrinks the font
            // by half a point until the word fits with a 2-pixel margin.
            Font font = new Font("DejaVu Sans Condensed", Font.BOLD, Math.min(h / 2 + 1, 24));
            while (word != null && w > 0 && probe.getFontMetrics(font).stringWidth(word) > w - 2) font = font.deriveFont(font.getSize2D() - .5f);
            // Width 0 sizes the image to the word plus h/2 of padding, but never narrower than it
            // is tall.
            if (w == 0) w = Math.max(h, probe.getFontMetrics(font).stringWidth(word) + h / 2);
            // ARGB keeps the pixels outside the shape transparent.
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            g.setColor(colour);
            // The corner arc is half the shorter side, for example 12 for any image 24 tall.
            int arc = Math.min(w, h) / 2;
            // Only "o" draws an ellipse. Both "r" and "c" draw the rounded rectangle.
            g.fill(f[1].equals("o") ? new Ellipse2D.Float(0, 0, w, h) : new RoundRectangle2D.Float(0, 0, w, h, arc, arc));
            if (word != null) {
                // DstOut makes the text erase the fill's alpha where it is drawn, so the word
                // becomes a transparent hole. Otherwise the next line picks white or 212121 text,
                // whichever gives the higher contrast ratio. For example, a white fill (L=1) gives
                // 1.05/1.05=1 against 1.05/.0651≈16, so the text is dark. A black fill (L=0) gives
                // 1.05/.05=21 against .05/.0651≈0.8, so the text is white.
                if (f[1].equals("c")) g.setComposite(AlphaComposite.DstOut);
                else g.setColor(1.05 / (luminance(colour) + .05) >= (luminance(colour) + .05) / .0651 ? Color.WHITE : new Color(0x212121));
                TextLayout text = new TextLayout(word, font, g.getFontRenderContext());
                Rectangle2D box = text.getBounds();
                // The text is centred on its glyph bounds rather than on font ascent. The bounds
                // are measured from the baseline, so their y is negative. For example, h=24 with a
                // box 10 tall at y=-10 puts the baseline at 7+10=17.
                text.draw(g, (float) ((w - box.getWidth()) / 2 - box.getX()), (float) ((h - box.getHeight()) / 2 - box.getY()));
            }
            // The path is relative, so the script must be run from the project root. An existing
            // file of that name is overwritten.
            ImageIO.write(image, "png", new File("src/main/res/drawable/" + f[0] + ".png"));
        }
    }
}
