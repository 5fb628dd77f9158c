/*
 * Resource and playback settings of one boot ad. The "adm" key fills icon, a list of resource URLs
 * that the cache manager downloads and later swaps for local file paths; type "video-boot" marks
 * those URLs as video, and any other value marks them as images.
 */
package cn.garmevio.photo.ui.ad.model.boot;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ImgData implements Serializable {

    private static final long serialVersionUID = -8399718930010995348L;
    @SerializedName("click")
	private String click;
    @SerializedName("adm")
    private List<String> icon;
    @SerializedName("type")
    private String type;
    @SerializedName("play_times")
    private String playTimes;
    @SerializedName("show_time")
    private String showTime;
    @SerializedName("replay_btn_icon")
    private String replayBtnIcon;
    /**
     * Play limit mode: "0" caps plays per calendar day, "1" caps plays in total, and an empty or
     * other value means no cap; play_times holds the cap as a decimal string, and an empty
     * play_times also means no cap.
     */
    @SerializedName("play_type")
    private String playType;

	public void setIcon(List<String> icon){
		this.icon = icon;
	}

	public List<String> getIcon(){
		return icon;
	}

	public void setType(String type){
		this.type = type;
	}

	public String getType(){
		return type;
	}

	public void setClick(String click){
		this.click = click;
	}

	public String getClick(){
		return click;
	}

	@Override
 	public String toString(){
		return 
			"ImgData{" + 
			"icon = '" + icon + '\'' + 
			",type = '" + type + '\'' +
			",click = '" + click + '\'' + 
			"}";
		}

	public String getReplayBtnIcon() {
		return replayBtnIcon;
	}

	public void setReplayBtnIcon(String  replayBtnIcon ) {
		this.replayBtnIcon = replayBtnIcon ;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String  showTime ) {
		this.showTime = showTime ;
	}

	public String getPlayType() {
		return playType;
	}

	public void setPlayType(String  playType ) {
		this.playType = playType ;
	}

	public String getPlayTimes() {
		return playTimes;
	}

	public void setPlayTimes(String  playTimes ) {
		this.playTimes = playTimes ;
	}
}
