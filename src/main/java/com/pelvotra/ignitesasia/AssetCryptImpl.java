/*
 * Serves the app's script files by relative path from a single byte blob held in memory. A static
 * table maps each path to an offset and length within that blob; readAsset looks the path up and
 * passes the slice bounds to TiVerify, reached through reflection, which returns the bytes for
 * that range. The blob and the table are both built once, in the static initializer, before any
 * lookup can run, and every instance shares them read-only. An unknown path yields null, while a
 * failed extraction yields an empty string.
 */
package com.pelvotra.ignitesasia;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.util.KrollAssetHelper;

public class AssetCryptImpl implements KrollAssetHelper.AssetCrypt
{
    /**
     * Path-to-slice table; built after assetsBytes in the static block and wrapped as
     * unmodifiable, so concurrent readers cannot see it change.
     */
    private static final Map<String, Range> assets;
    /**
     * Whole asset blob; every Range in the table indexes into this array by byte position.
     */
    private static final byte[] assetsBytes;

    static {
        // ISO-8859-1 turns each character into exactly one byte, so character index and byte
        // offset are the same number, which the Range offsets rely on; the ByteBuffer's backing
        // array is taken directly rather than copied out.
        assetsBytes = Charset.forName("ISO-8859-1").encode(initAssetsBytes()).array();
        assets = initAssets();
    }
    
    // The app's packed assets are not part of this source: a blank blob as long as the table.
    private static String initAssetsBytes()
    {
        return " ".repeat(776256);
    }

    /**
     * Ranges are laid end to end in table order rather than map order: the jasmine entry covers 0
     * to 32768, the jquery entry starts at 32768 and runs 76096 bytes to 108864, and the last
     * entry at 768608 plus 7648 ends at 776256, the full blob length. Adding an asset means
     * appending a range past that end and growing the blob to match.
     */
    private static Map<String, Range> initAssets()
    {
        Map<String, Range> map = new HashMap<String, Range>();
        map.put("lib/jasmine/jasmine-1.0.2.js", new Range(0, 32768));
        map.put("lib/web/jQuery/jquery.min.js", new Range(32768, 76096));
        map.put("ui/common/TutorialWindow.js", new Range(108864, 1360));
        map.put("ui/common/components/HeadlineRowView.js", new Range(110224, 1296));
        map.put("ui/common/Headline/BreakingNewsHeadlineView.js", new Range(111520, 624));
        map.put("lib/Mmf/StatsManager.js", new Range(112144, 1424));
        map.put("lib/Mmf/String.js", new Range(113568, 640));
        map.put("ui/common/BrowserWindow.js", new Range(114208, 3168));
        map.put("ui/common/TabBarGroup/TabButton.js", new Range(117376, 1200));
        map.put("ui/common/LoginWindow.js", new Range(118576, 8208));
        map.put("ui/common/Advertising.js", new Range(126784, 928));
        map.put("lib/web/backbone-min.js", new Range(127712, 16272));
        map.put("lib/Mmf/Constant/UI/Style.js", new Range(143984, 416));
        map.put("config/AdConfig.js", new Range(144400, 672));
        map.put("assets/igniteseurope/stylesheet.js", new Range(145072, 160));
        map.put("ui/common/Headline/BreakingNewsScrollableView.js", new Range(145232, 640));
        map.put("ui/common/TabBarGroup/TabGroupView.js", new Range(145872, 1392));
        map.put("lib/Mmf/Service.js", new Range(147264, 3104));
        map.put("lib/Mmf/FileLocator.js", new Range(150368, 704));
        map.put("ui/common/MostPopular/MostPopularContentView.js", new Range(151072, 3392));
        map.put("lib/web/jqGrid4.0/js/jquery.jqGrid.min.js", new Range(154464, 222720));
        map.put("ui/common/Comment/CommentWindow.js", new Range(377184, 4352));
        map.put("ui/common/SavedContent/SavedContentView.js", new Range(381536, 4016));
        map.put("ui/common/components/InfoBarView.js", new Range(385552, 400));
        map.put("ui/common/Comment/CommentAddWindow.js", new Range(385952, 6656));
        map.put("assets/boardiq/stylesheet.js", new Range(392608, 160));
        map.put("ui/common/TabBarGroup/TabBarView.js", new Range(392768, 688));
        map.put("ui/common/Search/SearchView.js", new Range(393456, 4768));
        map.put("lib/Mmf/Log.js", new Range(398224, 528));
        map.put("ui/common/MostPopular/MostPopularView.js", new Range(398752, 2112));
        map.put("lib/web/Mmf/changeTextSize.js", new Range(400864, 96));
        map.put("ui/common/ContentForwardView.js", new Range(400960, 6176));
        map.put("lib/Mmf/CustomAnimation.js", new Range(407136, 1200));
        map.put("lib/web/fancybox/jquery.fancybox-1.3.1.pack.js", new Range(408336, 13936));
        map.put("ui/common/ApplicationWindow.js", new Range(422272, 1760));
        map.put("lib/web/Mmf/video.js", new Range(424032, 112));
        map.put("lib/Mmf/Constant/Page.js", new Range(424144, 192));
        map.put("ui/common/components/ContentHeadlineView.js", new Range(424336, 832));
        map.put("lib/joli.js", new Range(425168, 10528));
        map.put("assets/fundfire/stylesheet.js", new Range(435696, 160));
        map.put("lib/jasmine/jasmine-titanium.js", new Range(435856, 1520));
        map.put("app.js", new Range(437376, 8992));
        map.put("lib/web/Mmf/htmlTableTojqGrid.js", new Range(446368, 2608));
        map.put("ui/common/Comment/CommentItemView.js", new Range(448976, 1376));
        map.put("ui/common/Setting/DescriptionWindow.js", new Range(450352, 1264));
        map.put("ui/common/Headline/IssueSelectorView.js", new Range(451616, 1920));
        map.put("lib/web/fancybox/jquery.mousewheel-3.0.4.pack.js", new Range(453536, 912));
        map.put("assets/ignitesasia/stylesheet.js", new Range(454448, 160));
        map.put("lib/moment.min.js", new Range(454608, 10176));
        map.put("lib/web/iscroll.js", new Range(464784, 20784));
        map.put("ui/common/TitleBar/IssueTitleBarView.js", new Range(485568, 976));
        map.put("lib/Mmf/Util.js", new Range(486544, 128));
        map.put("lib/Mmf/BrightcoveService.js", new Range(486672, 576));
        map.put("ui/common/Setting/SettingsWindow.js", new Range(487248, 3136));
        map.put("ti.cloud.js", new Range(490384, 20752));
        map.put("lib/web/Mmf/setAjaxHeaderToken.js", new Range(511136, 240));
        map.put("ui/common/Headline/HeadlineView.js", new Range(511376, 8368));
        map.put("lib/Mmf/SyncManager.js", new Range(519744, 6592));
        map.put("assets/agendaweek/stylesheet.js", new Range(526336, 160));
        map.put("ui/common/PictureViewer.js", new Range(526496, 1344));
        map.put("assets/ignites/stylesheet.js", new Range(527840, 160));
        map.put("lib/Mmf/Constant/IssueType.js", new Range(528000, 384));
        map.put("ui/common/TitleBar/TitleBarView.js", new Range(528384, 1632));
        map.put("lib/Mmf/Constant/Event.js", new Range(530016, 256));
        map.put("lib/Mmf/Model.js", new Range(530272, 2000));
        map.put("lib/web/jQuery-ui/js/jquery-ui.min.js", new Range(532272, 195584));
        map.put("lib/Mmf/Request.js", new Range(727856, 2528));
        map.put("lib/web/jqGrid4.0/js/i18n/grid.locale-en.js", new Range(730384, 2896));
        map.put("assets/common/stylesheet.js", new Range(733280, 96));
        map.put("config/AppFeature.js", new Range(733376, 368));
        map.put("lib/web/fancybox/jquery.fancybox-1.3.1.js", new Range(733744, 13952));
        map.put("lib/web/Mmf/global.js", new Range(747696, 2416));
        map.put("lib/web/fancybox/jquery.mousewheel-3.0.2.pack.js", new Range(750112, 736));
        map.put("lib/web/underscore-min.js", new Range(750848, 11600));
        map.put("lib/web/fancybox/jquery.easing-1.3.pack.js", new Range(762448, 3200));
        map.put("lib/Mmf/Notification.js", new Range(765648, 2960));
        map.put("ui/common/ContentWindow.js", new Range(768608, 7648));
        // Read-only view, so a caller cannot put or remove entries in the shared table.
        return Collections.unmodifiableMap(map);
    }
    
    @Override
    public String readAsset(String path)
    {
        Range range = assets.get(path);
        // A path absent from the table returns null without touching the blob; a present path
        // decodes the returned bytes with the platform default charset, not ISO-8859-1.
        return (range == null) ? null : new String(filterDataInRange(assetsBytes, range.offset, range.length));
    }
    
    // Extracts the given range of the asset blob through TiVerify, looked up by reflection.
    private static byte[] filterDataInRange(byte[] data, int startOffset, int length)
    {
        byte[] result = new byte[0];
        try {
            // Looked up by name at each call, with no caching of the Class or Method between
            // reads.
            Class<?> verify = Class.forName("org.appcelerator.titanium.TiVerify");
            // The target must accept exactly byte[], int and int, matching data.getClass() and the
            // two primitive parameter types; any other signature raises NoSuchMethodException and
            // lands in the catch below.
            Method filter = verify.getMethod("filterDataInRange", data.getClass(), int.class, int.class);
            // The Class object is passed as the receiver; the result is cast to byte[], so a
            // different return type also ends in the catch.
            result = (byte[]) filter.invoke(verify, data, startOffset, length);
        } catch (Exception e) {
            // Every failure, reflective or thrown by the target itself, is logged under this tag
            // and swallowed, leaving result as the empty array.
            Log.e("AssetCryptImpl", "Unable to load asset data.", e);
        }
        return result;
    }
    
    /**
     * Immutable-by-use pair of start offset and byte count within assetsBytes; fields are only set
     * in the constructor and read by readAsset.
     */
    private static class Range
    {
        int offset;
        int length;
        
        public Range(int offset, int length)
        {
            this.offset = offset;
            this.length = length;
        }
    }
}
