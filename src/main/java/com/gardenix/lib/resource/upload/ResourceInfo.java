/*
 * Describes one resource or message being sent or uploaded. It spans media type, privacy level and
 * send type through to local file paths, remote URLs and transfer progress, and passes between
 * components as a Parcelable. getResource maps it back to the ResourceData.Resource bean,
 * mirroring Resource.getResourceInfo. Its Comparator orders instances newest first by addTime.
 * Serialization depends on writeToParcel and readFromParcel handling every field in the same
 * order, so a new field must be added to both at the same position.
 */
package com.gardenix.lib.resource.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardenix.lib.common.mqttchat.MQTTChat;
import com.gardenix.lib.request.bean.ResourceData;
import com.gardenix.lib.request.bean.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ResourceInfo implements Parcelable, Comparator<Object>{

	public final static String TYPE_VIDEO = "video"; //视频
	public final static String TYPE_IMAGE = "image"; //图片
	public final static String TYPE_AUDIO = "voice"; //语音
	public final static String TYPE_FILE = "file"; //文件

	public final static String PRIVACY_LEVELS_FANS_VISIBLE = "fans_visible";
	public final static String PRIVACY_LEVELS_PRIVATE = "private";
	public final static String PRIVACY_LEVELS_PUBLIC = "public";

	public final static int SEND_TYPE_TRENDS = 1;
	public final static int SEND_TYPE_RESOURCE = 2;
	public final static int SEND_TYPE_MESSAGES = 3;
	public final static int SEND_TYPE_ANSWER = 4;
	public final static int SEND_TYPE_CUSTOMIZE = 5;

	public String receiveId;
	/**
	 * Defaults to "client"; an instance read from a Parcel takes whatever value was written
	 * instead.
	 */
	public String receiveType = "client"; //用户端1对1类型
	public String toGroup; //如果是群要填写为1
	public String resourceId;
	public String snapshotId;
	public String msg_seq; //当前消息顺序
	public String serMsgId; //服务器返回的消息ID, null的消息失败的
	public String requirementId;
	public String resourceType;
	public String resourceLevel;
	public String description;
	public String price;
	public String isBuy;
	public String isFree;
	public User user;  //接收者不用填
	/**
	 * Both lists start empty so callers can add to them without a null check; readFromParcel
	 * replaces them with fresh lists.
	 */
	public List<String> resourceFiles = new ArrayList<String>(); //视频要传封面和视频， 文件是要传文件本身
	public List<String> resourceUrls = new ArrayList<String>(); //相册过来的会塞在这个数组
	public String resourceDuration; //视频专用
	public String image; //视频专用
	public String imageUrl; //视频专用
	public String resourceThumb; //图片、语音专用, 更多预览也是借用这个变量
	public String resourceThumbUrl;  //图片、语音专用, 更多预览也是借用这个变量
	public String key;
	public String resourceExpire; //图片、语音专用
	public String videoThumb;  //视频
	public String albumId;
	public String localThumb;  //视频本地截图
	public String localImage;  //图片本地截图
	public String localVideo;  //视频地址
	/**
	 * Runs for every instance, including one built from a Parcel, where readFromParcel then
	 * replaces it with the written value.
	 */
	public String localId = MQTTChat.getInstance().buildMsgId(); //本地ID
	public List<String> srcFiles = new ArrayList<String>();
	public String md5Num; //md5或者去7牛获取到的时间辍， 7牛放在resourceUrls[0]
	public String previewRange; //缩略图显示高度，视频专用， 图片30%，往上滑动
	public String previewStartTime; //视频专用
	public String previewEndTime; //视频专用
	public String title; //必填，相册接口的title
	public long addTime; //发送时填date.getTime()
	public String customizeID; //需求ID
	public String customizeDes; //需求单标题

	public boolean isPublic;//普通消息轨迹公开权限

	public int sendType; //1发送轨迹， 2发送作品集，3发送消息
	public int messageHasSend; //key = 发消息, value = new int?  0正在发送, 1发送成功，2发送失败，timeout, 3 为被拉黑
	public int m3u8IsComplete; //是否转化成功
	public int progress; //进度
	public int rotation;
	public long currentLength;
	public long fileLength;

	/**
	 * Sorts by addTime descending. For items with addTime 100 and 200, compare(item100, item200)
	 * returns Long.compare(200, 100) = 1, so the newer item comes first. If either argument is not
	 * a ResourceInfo, the two count as equal.
	 */
	@Override
	public int compare(Object obj1, Object obj2) {
		if(obj1 instanceof ResourceInfo && obj2 instanceof ResourceInfo)
			return Long.compare(((ResourceInfo)obj2).addTime, ((ResourceInfo)obj1).addTime);
		return 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public ResourceInfo() {
		super();
	}

	/**
	 * Field initializers run before this body, so localId and the lists are set first and then
	 * overwritten by readFromParcel.
	 */
	private ResourceInfo(Parcel in) {
		readFromParcel(in);
	}

	public static final Creator<ResourceInfo> CREATOR = new Creator<ResourceInfo>() {
		@Override
		public ResourceInfo createFromParcel(Parcel in) {
			return new ResourceInfo(in);
		}

		@Override
		public ResourceInfo[] newArray(int size) {
			return new ResourceInfo[size];
		}
	};


	/**
	 * Creates a new Resource from this object's fields. user and resourceUrls are assigned by
	 * reference, so the Resource shares them. Fields with no counterpart here, such as local paths
	 * and progress, are not carried over.
	 */
	public ResourceData.Resource getResource(){
		ResourceData.Resource res = new ResourceData.Resource();
		res.resource_id = resourceId;
		res.snapshot_id = snapshotId;
		res.resource_type = resourceType;
		res.resource_level = resourceLevel;
		res.to_user_id = receiveId;
		res.price = price;
		res.is_buy = isBuy;
		res.is_free = isFree;
		res.user = user;
		res.resource_urls = resourceUrls;
		res.resource_key = key;
		res.description = description;
		res.resource_thumb = resourceThumb;
		res.preview_start = previewStartTime;
		res.preview_end = previewEndTime;
		res.resource_duration = resourceDuration;
		res.album_id = albumId;
		res.title = title;
		res.resource_md5 = md5Num;
		return res;
	}

	/**
	 * Public so an existing instance can be refilled. It assigns every field, and the read order
	 * must match writeToParcel exactly.
	 */
	public void readFromParcel(Parcel in){
		// Fresh lists are needed because readList appends to the list it is given.
		resourceFiles = new ArrayList<String>();
		resourceUrls = new ArrayList<String>();
		receiveId = in.readString();
		receiveType = in.readString();
		toGroup = in.readString();
		resourceId = in.readString();
		snapshotId = in.readString();
		msg_seq = in.readString();
		serMsgId = in.readString();
		requirementId = in.readString();
		resourceType = in.readString();
		resourceLevel = in.readString();
		description = in.readString();
		price = in.readString();
		isBuy = in.readString();
		isFree = in.readString();
		user = in.readParcelable(User.class.getClassLoader());
		in.readList(resourceFiles, ClassLoader.getSystemClassLoader());
		in.readList(resourceUrls, ClassLoader.getSystemClassLoader());
		resourceDuration = in.readString();
		image = in.readString();
		imageUrl = in.readString();
		resourceThumb = in.readString();
		resourceThumbUrl = in.readString();
		key = in.readString();
		resourceExpire = in.readString();
		videoThumb = in.readString();
		albumId = in.readString();
		localThumb = in.readString();
		localImage = in.readString();
		localVideo = in.readString();
		localId = in.readString();
		md5Num = in.readString();
		previewRange = in.readString();
		previewStartTime = in.readString();
		previewEndTime = in.readString();
		title = in.readString();
		addTime = in.readLong();
		customizeID = in.readString();
		customizeDes = in.readString();
		// The array length must match the single element writeToParcel stores, or Parcel rejects
		// the read.
		boolean[] isPublics = new boolean[1];
		in.readBooleanArray(isPublics);
		isPublic = isPublics!=null && isPublics.length>0 && isPublics[0];
		sendType = in.readInt();
		messageHasSend = in.readInt(); 
		m3u8IsComplete = in.readInt();
		progress = in.readInt();
		rotation = in.readInt();
		currentLength = in.readLong();
		fileLength = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(receiveId);
		dest.writeString(receiveType);
		dest.writeString(toGroup);
		dest.writeString(resourceId);
		dest.writeString(snapshotId);
		dest.writeString(msg_seq);
		dest.writeString(serMsgId);
		dest.writeString(requirementId);
		dest.writeString(resourceType);
		dest.writeString(resourceLevel);
		dest.writeString(description);
		dest.writeString(price);
		dest.writeString(isBuy);
		dest.writeString(isFree);
		// writeParcelable accepts a null user, and readParcelable then returns null for it.
		dest.writeParcelable(user, flags);
		dest.writeList(resourceFiles);
		dest.writeList(resourceUrls);
		dest.writeString(resourceDuration);
		dest.writeString(image);
		dest.writeString(imageUrl);
		dest.writeString(resourceThumb);
		dest.writeString(resourceThumbUrl);
		dest.writeString(key);
		dest.writeString(resourceExpire);
		dest.writeString(videoThumb);
		dest.writeString(albumId);
		dest.writeString(localThumb);
		dest.writeString(localImage);
		dest.writeString(localVideo);
		dest.writeString(localId);
		dest.writeString(md5Num);
		dest.writeString(previewRange);
		dest.writeString(previewStartTime);
		dest.writeString(previewEndTime);
		dest.writeString(title);
		dest.writeLong(addTime);
		dest.writeString(customizeID);
		dest.writeString(customizeDes);
		// isPublic travels as a one-element boolean array, which readFromParcel unpacks into a
		// length-1 array.
		dest.writeBooleanArray(new boolean[]{isPublic});
		dest.writeInt(sendType); 
		dest.writeInt(messageHasSend); 
		dest.writeInt(m3u8IsComplete);
		dest.writeInt(progress);
		dest.writeInt(rotation);
		dest.writeLong(currentLength);
		dest.writeLong(fileLength);
	}
}
