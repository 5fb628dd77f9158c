/*
 * Gson-mapped entry for one boot ad inside RetData's ads list, serializable so the object can be
 * passed or stored whole. Its nested ImgData carries the resource URLs and play limits, while
 * begin_time and end_time bound when the ad may show and probability weights the draw among
 * eligible ads.
 */
package cn.garmevio.photo.ui.ad.model.boot;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AdsItem implements Serializable {

    private static final long serialVersionUID = 6027404011114303178L;
    @SerializedName("data")
	private ImgData data;
    @SerializedName("pos")
    private String pos;
    @SerializedName("show_monitor")
    private List<String> showMonitor;
    /**
     * Weight as a decimal string; BootAdCacheManage sums these with Integer.parseInt when more
     * than one ad is eligible, so a null or non-numeric value throws there.
     */
    @SerializedName("probability")
    private String probability;
    /**
     * Epoch seconds as a decimal string, like begin_time; the ad is eligible while begin_time <=
     * now <= end_time, both ends inclusive.
     */
    @SerializedName("end_time")
    private String endTime;
    @SerializedName("begin_time")
    private String beginTime;
    @SerializedName("id")
    private String id;
    @SerializedName("click_monitor")
    private List<String> clickMonitor;

	public void setData(ImgData data){
		this.data = data;
	}

	public ImgData getData(){
		return data;
	}

	public void setPos(String pos){
		this.pos = pos;
	}

	public String getPos(){
		return pos;
	}

	public void setShowMonitor(List<String> showMonitor){
		this.showMonitor = showMonitor;
	}

	public List<String> getShowMonitor(){
		return showMonitor;
	}

	public void setProbability(String probability){
		this.probability = probability;
	}

	public String getProbability(){
		return probability;
	}

	public void setEndTime(String endTime){
		this.endTime = endTime;
	}

	public String getEndTime(){
		return endTime;
	}

	public void setBeginTime(String beginTime){
		this.beginTime = beginTime;
	}

	public String getBeginTime(){
		return beginTime;
	}

	public void setId(String id){
		this.id = id;
	}

	public String getId(){
		return id;
	}

	public void setClickMonitor(List<String> clickMonitor){
		this.clickMonitor = clickMonitor;
	}

	public List<String> getClickMonitor(){
		return clickMonitor;
	}

	@Override
 	public String toString(){
		return 
			"AdsItem{" + 
			"data = '" + data + '\'' + 
			",pos = '" + pos + '\'' + 
			",show_monitor = '" + showMonitor + '\'' + 
			",probability = '" + probability + '\'' + 
			",end_time = '" + endTime + '\'' + 
			",begin_time = '" + beginTime + '\'' + 
			",id = '" + id + '\'' + 
			",click_monitor = '" + clickMonitor + '\'' + 
			"}";
		}
}
