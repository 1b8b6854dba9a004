/*
 * Turns bracketed emoticon codes such as [酷] inside text into inline drawable images. The static
 * table maps each code to a drawable resource. init builds the single shared instance, whose
 * constructor compiles one alternation regex from all table keys. strToSmiley then uses that regex
 * to place an ImageSpan over every match. getInstance returns null until init has run, and the
 * instance keeps the given Context for loading drawables.
 */
package cn.mitenix.kartor.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import cn.obnotra.iov.app.R;

import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {
    /**
     * Assigned only by init; calling init again replaces it.
     */
    private static SmileyParser sInstance;

    // 表情
    public static final HashMap<String, Integer> sSmileyToRes = new HashMap<String, Integer>();
    static {
        // Keys are the exact literal codes, brackets included; the regex is built from these keys,
        // so an entry added here is recognised without other changes.
        sSmileyToRes.put("[囧]", R.drawable.jiong);
        sSmileyToRes.put("[弱]", R.drawable.ruo);
        sSmileyToRes.put("[心碎]", R.drawable.xinshui);
        sSmileyToRes.put("[委屈]", R.drawable.weiqu);
        sSmileyToRes.put("[酷]", R.drawable.ku);
        sSmileyToRes.put("[闭嘴]", R.drawable.bizui);
        sSmileyToRes.put("[猪头]", R.drawable.zutou);
        sSmileyToRes.put("[加油]", R.drawable.jiayou);
        sSmileyToRes.put("[咒骂]", R.drawable.zouma);
        sSmileyToRes.put("[邪恶]", R.drawable.xiee);
        sSmileyToRes.put("[偷笑]", R.drawable.touxiao);
        sSmileyToRes.put("[鄙视]", R.drawable.bishi);
        sSmileyToRes.put("[色]", R.drawable.se);
        sSmileyToRes.put("[藐视]", R.drawable.miaoshi);
        sSmileyToRes.put("[生气]", R.drawable.shengqi);
        sSmileyToRes.put("[干杯]", R.drawable.ganbei);
        sSmileyToRes.put("[美食]", R.drawable.meishi);
        sSmileyToRes.put("[爱心]", R.drawable.aixin);
        sSmileyToRes.put("[疑问]", R.drawable.yiwen);
        sSmileyToRes.put("[蛋糕]", R.drawable.dangao);
        sSmileyToRes.put("[强]", R.drawable.qiang);
        sSmileyToRes.put("[咖啡]", R.drawable.kafei);
        sSmileyToRes.put("[嘲笑]", R.drawable.chaoxiao);
        sSmileyToRes.put("[想你]", R.drawable.xiangni);
        sSmileyToRes.put("[害羞]", R.drawable.haixiu);
        sSmileyToRes.put("[鬼脸]", R.drawable.guinian);
        sSmileyToRes.put("[敲打]", R.drawable.qiaoda);
        sSmileyToRes.put("[大便]", R.drawable.dabian);
        sSmileyToRes.put("[礼物]", R.drawable.liwu);
        sSmileyToRes.put("[得瑟]", R.drawable.deshe);
        sSmileyToRes.put("[折磨]", R.drawable.zhemo);
        sSmileyToRes.put("[路过]", R.drawable.luguo);
        sSmileyToRes.put("[可爱]", R.drawable.keai);
        sSmileyToRes.put("[哼哼]", R.drawable.hengheng);
        sSmileyToRes.put("[亲亲]", R.drawable.qinqin);
        sSmileyToRes.put("[快哭了]", R.drawable.kuaikule);
        sSmileyToRes.put("[鼓掌]", R.drawable.guzhang);
        sSmileyToRes.put("[拜拜]", R.drawable.baibai);
        sSmileyToRes.put("[寿司]", R.drawable.shoushi);
        sSmileyToRes.put("[无语]", R.drawable.wuyu);
        sSmileyToRes.put("[OK]", R.drawable.ok);
        sSmileyToRes.put("[喵喵]", R.drawable.miaomiao);
        sSmileyToRes.put("[晕]", R.drawable.yun);
        sSmileyToRes.put("[无聊]", R.drawable.wuliao);
        sSmileyToRes.put("[糗大了]", R.drawable.choudale);
        sSmileyToRes.put("[难过]", R.drawable.nanguo);
        sSmileyToRes.put("[流泪]", R.drawable.liulei);
        sSmileyToRes.put("[呕吐]", R.drawable.otu);
        sSmileyToRes.put("[汽车]", R.drawable.qiche);
        sSmileyToRes.put("[尴尬]", R.drawable.ganga);
        sSmileyToRes.put("[生病]", R.drawable.shenbing);
        sSmileyToRes.put("[衰]", R.drawable.shuai);
        sSmileyToRes.put("[饿]", R.drawable.e);
        sSmileyToRes.put("[勾引]", R.drawable.gouying);
        sSmileyToRes.put("[握手]", R.drawable.woshou);
        sSmileyToRes.put("[扣鼻屎]", R.drawable.koubishi);
        sSmileyToRes.put("[晚安]", R.drawable.wanan);
        sSmileyToRes.put("[调皮]", R.drawable.tiaopi);
        sSmileyToRes.put("[财迷]", R.drawable.caimi);
        sSmileyToRes.put("[叹息]", R.drawable.tanxi);
        sSmileyToRes.put("[汗]", R.drawable.han);
        sSmileyToRes.put("[NO]", R.drawable.no);
        sSmileyToRes.put("[玫瑰]", R.drawable.meigui);
    }
    
    public static SmileyParser getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        sInstance = new SmileyParser(context);
    }

    private final Context mContext;
    private final Pattern mPattern;

    /**
     * The pattern is compiled once here from the table as it stands at this moment, so keys added
     * later are not matched by this instance.
     */
    private SmileyParser(Context context) {
        mContext = context;
        mPattern = buildPattern();
    }

    private Pattern buildPattern() {
        Set<String> smileyTexts = sSmileyToRes.keySet();
        // The capacity is only a starting size; the builder grows as needed.
        StringBuilder patternString = new StringBuilder(smileyTexts.size() * 3);
        patternString.append('(');
        for (String s : smileyTexts) {
            // Pattern.quote wraps each code in \Q...\E so the brackets match literally instead of
            // forming a character class.
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // Swaps the trailing '|' for the closing parenthesis; for two keys [酷] and [汗] the result
        // is (\Q[酷]\E|\Q[汗]\E), in the map's iteration order.
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }

    public CharSequence strToSmiley(CharSequence text) {
        // The builder copies the text, so match offsets found on the original text point at the
        // same characters in the builder.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = mPattern.matcher(text);
        while (matcher.find()) {
            // Every match is one of the table keys, so the lookup always finds an entry to unbox.
            int resId = sSmileyToRes.get(matcher.group());
            Drawable d = mContext.getResources().getDrawable(resId);
            // An ImageSpan draws its drawable inside the drawable's bounds, so they are set to the
            // intrinsic size; unset bounds would be empty.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
            // EXCLUSIVE_EXCLUSIVE keeps text inserted right before or after the code out of the
            // span.
            builder.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
