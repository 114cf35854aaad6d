/*
 * Holds the settings and cached media for one splash-screen ad in one of four styles: poly-eye,
 * potent, delay or info-flow link. The style string decides which group of fields matters. The
 * isDelay, isPolyEye, isPotent and isLink checks compare it with the STYLE_ constants. toString
 * uses the same checks to print the shared identity fields and then only the matching style's
 * group. Remote URLs sit beside local copies, kept either as byte arrays or as local file paths,
 * and every instance field is public, so whoever fills the object decides which are set.
 */
package ad.config2;

import java.io.Serializable;

/**
 * 开屏参数：聚睛开屏、延时开屏、强效开屏、信息流开屏
 */
public class EyeOpenParams implements Serializable {

    /**
     * 聚睛开屏
     */
    public static final String STYLE_POLY_EYE = "polyEye";

    /**
     * 强效开屏
     */
    public static final String STYLE_POTENT = "potent";


    /**
     * 延时开屏
     */
    public static final String STYLE_DELAY = "delay";

    /**
     * 信息流开屏
     */
    public static final String STYLE_LINK = "link";

    /**
     * 定向频道
     */
    public String key;

    /**
     * 标识
     */
    public String mark;

    /**
     * 开屏样式
     */
    public String style;

    /**
     * 信息流开屏标题
     */
    public String title;

    /**
     * 广告来源
     */
    public String from;

    /**
     * 广告主logo
     */
    public String fromLogo;

    /**
     * 与reqId关联
     */
    public String uuid;

    /**
     * 延时时长（秒）
     */
    public String delayTime;

    /**
     * 延时视频本地地址
     */
    public String delayVideoPath;

    /**
     * 缓存延时开屏视频地址
     */
    public String delayVideoUrl;

    /**
     * 缓存延时开屏图片地址
     */
    public String delayImgUrl;

    /**
     * Local copy of the delay-style image; like every byte array in this class, toString shows
     * only whether it is non-null, so image data never ends up in the text.
     */
    public byte[] delayPicBytes;

    /**
     * 强效开屏图片
     */
    public byte[] potentPicBytes;

    /**
     * 强效开屏视频本地地址
     */
    public String potentVideoPath;

    /**
     * 强效开屏图片远程接口地址
     */
    public String picUrl;

    /**
     * 强效开屏，视频远程接口地址
     */
    public String videoUrl;

    /**
     * Local bytes of the poly-eye open-screen image; the poly-eye block of toString reports the
     * second-floor and pull-down arrays but not this one.
     */
    public byte[] openScreenPicBytes;

    /**
     * 二楼本地图片
     */
    public byte[] secFloorPicBytes;

    /**
     * Local pull-down image for the poly-eye style, reported in toString only as true or false for
     * presence.
     */
    public byte[] downPicBytes;


    /**
     * 聚睛互斥
     */
    public boolean mutexShow;

    /**
     * 开屏超时
     */
    public boolean screenTimeOut;

    /**
     * 聚睛开屏
     * 开屏图片
     */
    public String openScreenPicUrl;

    /**
     * 聚睛开屏
     * 二楼图片
     */
    public String secFloorPicUrl;


    /**
     * 聚睛开屏
     * 二楼视频
     */
    public String secFloorVideoUrl;


    /**
     * 聚睛开屏
     * 下拉图片
     */
    public String downUrl;

    /**
     * 聚睛开屏
     * 浮层时长
     */
    public String floatTime;

    /**
     * 聚睛开屏
     * 二楼频次间隔时间
     */
    public String secFloorInterval;

    public boolean reserved;

    /**
     * 信息流开屏
     */
    public String icon;
    public String content;
    /*
    * 主推弹窗地址
    * */
    public String popupUrl;

    /**
     * Local popup bytes, paired with popupUrl in the link block of toString, where a null value
     * prints as false on the local-exists line.
     */
    public byte[] popupLocalBytes;
    /*
    * 转场地址
    * */
    public String transferUrl;

    /**
     * Local transfer bytes, printed like popupLocalBytes as a presence flag next to transferUrl.
     */
    public byte[] transferLocalBytes;
    /*
    * 信息流开屏图片(视频封面)
    * */
    public String infoFlowPic;
    /**
     * Local copy of the info-flow picture, also reported only as a presence flag.
     */
    public byte[] infoFlowPicLocalBytes;

    /*
    * 信息流开屏视频地址
    * */
    public String infoFlowVideo;
    /**
     * Unlike the other link-style local copies this is a path string, so toString prints it as
     * text and an unset path shows as null.
     */
    public String infoFlowVideoLocalPath;

    public String extraTag;

    public String sourceTag;

    /**
     * 是否延时开屏
     */
    public boolean isDelay() {
        // equals is called on the constant rather than on style, so a null style yields false
        // instead of throwing; the other three checks follow the same rule.
        return STYLE_DELAY.equals(style);
    }

    /**
     * 是否聚睛开屏
     */
    public boolean isPolyEye() {
        return STYLE_POLY_EYE.equals(style);
    }

    /**
     * 是否强效开屏
     */
    public boolean isPotent() {
        return STYLE_POTENT.equals(style);
    }

    /**
     * 信息流开屏
     */
    public boolean isLink() {
        // A style that matches none of the four constants makes all four checks false, and
        // toString then prints only the shared lines.
        return STYLE_LINK.equals(style);
    }


    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;

    //序列号
    public static final long SERIAL_VERSION_UID = 4375671734563921834L;

    @Override
    public String toString() {
        // Builds a multi-line dump: five shared lines (style, mark, uuid, from, fromLogo), then
        // the block for the first style check that matches, tried in the order poly-eye, delay,
        // potent, link. Null string fields print as the text null, because StringBuilder appends
        // null that way.
        StringBuilder builder = new StringBuilder(" EyeOpenParams: ");

        builder.append("\n")
                .append(" 类型 style: ").append(style)
                .append("\n")
                .append(" 标识 mark: ").append(mark)
                .append("\n")
                .append(" 与reqId关联 uuid: ").append(uuid)
                .append("\n")
                .append(" 广告源 from: ").append(from)
                .append("\n")
                .append(" 广告主logo fromLogo: ").append(fromLogo);

        // Poly-eye block; besides the style's own fields it also prints key, mutexShow and
        // screenTimeOut, which appear in no other block.
        if (isPolyEye()) {
            builder.append("\n")
                    .append(" 聚睛开屏 ----------------- 聚睛开屏 ")
                    .append("\n")
                    .append(" 开屏图片 openScreenPicUrl：").append(openScreenPicUrl)
                    .append("\n")
                    .append(" 二楼图片 secFloorPicUrl: ").append(secFloorPicUrl)
                    .append("\n")
                    .append(" 二楼视频 secFloorVideoUrl: ").append(secFloorVideoUrl)
                    .append("\n")
                    .append(" 下拉图片 downUrl: ").append(downUrl)
                    .append("\n")
                    .append(" 浮层时长 floatTime: ").append(floatTime)
                    .append("\n")
                    .append(" 定向频道 key: ").append(key)
                    .append("\n")
                    .append(" 二楼频次间隔时间secFloorInterval： ").append(secFloorInterval)
                    .append("\n")
                    .append(" 二楼本地图片byte[] secFloorPic: ").append(secFloorPicBytes != null)
                    .append("\n")
                    .append(" 下拉本地图片byte[] downPic: ").append(downPicBytes != null)
                    .append("\n")
                    .append(" 聚睛互斥 mutexShow ").append(mutexShow)
                    .append("\n")
                    .append(" 开屏超时 screenTimeOut ").append(screenTimeOut);
        } else if (isDelay()) {
            // delayTime is text holding seconds and is printed with the seconds unit appended, so
            // a value of "5" shows as 5 秒.
            builder.append("\n")
                    .append(" 延时开屏  -----------------  延时开屏 ")
                    .append("\n")
                    .append(" 延时视频本地地址 delayVideoPath ").append(delayVideoPath)
                    .append("\n")
                    .append(" 延时视频地址 delayVideoUrl ").append(delayVideoUrl)
                    .append("\n")
                    .append(" 延时图片地址 delayImgUrl ").append(delayImgUrl)
                    .append("\n")
                    .append(" 延时时长 delayTime ").append(delayTime).append(" 秒")
                    .append("\n")
                    .append(" 延时图片 byte[] delayPic ").append(delayPicBytes != null);
        } else if (isPotent()) {
            // Potent block: the image appears only as a presence flag, while the local video path
            // and both remote URLs print as text.
            builder.append("\n")
                    .append(" 强效开屏  -----------------  强效开屏 ")
                    .append("\n")
                    .append(" 强效开屏图片 potentPic ").append(potentPicBytes != null)
                    .append("\n")
                    .append(" 强效开屏视频本地地址 potentVideoPath ").append(potentVideoPath)
                    .append("\n")
                    .append(" 强效开屏图片地址 picUrl ").append(picUrl)
                    .append("\n")
                    .append(" 强效开屏视频地址 videoUrl ").append(videoUrl);
        } else if (isLink()) {
            // Link block: each remote address is printed next to a presence flag for its local
            // copy; the video is the exception and keeps a local path instead of bytes.
            builder.append("\n")
                    .append(" 信息流开屏  -----------------  信息流开屏 ")
                    .append("\n")
                    .append(" 信息流开屏 icon ").append(icon)
                    .append("\n")
                    .append(" 信息流开屏标题 title ").append(title)
                    .append("\n")
                    .append(" 信息流开屏摘要 content ").append(content)
                    .append("\n")

                    .append(" 信息流开屏主推文案 text ").append(content)
                    .append("\n")

                    .append(" 信息流开屏主推弹窗地址 ").append(popupUrl)
                    .append("\n")
                    .append(" 信息流开屏主推弹窗local存在？ ").append(popupLocalBytes != null)
                    .append("\n")
                    .append(" 信息流开屏转场地址 ").append(transferUrl)
                    .append("\n")
                    .append(" 信息流开屏转场local存在？ ").append(transferLocalBytes != null)


                    .append("\n")
                    .append(" 信息流开屏信息流图片(视频封面) ").append(infoFlowPic)
                    .append("\n")
                    .append(" 信息流开屏信息流图片local存在？ ").append(infoFlowPicLocalBytes != null)
                    .append("\n")
                    .append(" 信息流开屏信息流视频 ").append(infoFlowVideo)
                    .append("\n")
                    .append(" 信息流开屏信息流视频local path ").append(infoFlowVideoLocalPath)
            ;
        }

        return builder.toString();
    }

    /** Whether the screen ad takes clicks; set through the screen ad. */
    public boolean clickable;
}
