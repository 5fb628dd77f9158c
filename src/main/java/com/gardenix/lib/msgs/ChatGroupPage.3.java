package com.gardenix.lib.msgs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.gardenix.lib.audio.SpeexPlayer;
import com.gardenix.lib.common.mqttchat.MQTTChat;
import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.common.mqttchat.MQTTChatMsgDb;
import com.gardenix.lib.common.mqttchat.MQTTConnection;
import com.gardenix.lib.common.photopicker.ImageStore;
import com.gardenix.lib.ctrls.AlertDialog;
import com.gardenix.lib.ctrls.ProgressDialog;
import com.gardenix.lib.ctrls.PullToRefreshLayout;
import com.gardenix.lib.ctrls.StatusTips;
import com.gardenix.lib.ctrls.Toast;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.request.OnResponseListener;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.Common;
import com.gardenix.lib.request.bean.GroupListData;
import com.gardenix.lib.request.bean.User;
import com.gardenix.lib.utils.PLog;
import com.gardenix.lib.utils.SharedPrefsUtils;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.lib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChatGroupPage extends BasePage {
	private static final int DEFAULT_MODE = 0x01;
	private boolean replyMode;
	private String visType;

	public static String PREFERENCE_FILE = "group_config";
	public static String NOTICE_KEY = "group_list";
	public static String WITH_DROW_KEY = "whih_drow";

	private GroupListData.GroupData groupData;
	private String groupId2;
	// end time marker for loading older history
	private String groupId;
	// start time marker for loading newer history
	private String inputText;
	private boolean isOwner;
	boolean isReady;
	private boolean allNewerLoaded;
	private boolean allOlderLoaded;
	private volatile boolean isPaused;
	private boolean autoScroll;
	private int historyOffset;
	private int lastPosition;
	private MQTTChatMsg lastMsg;


	private RelativeLayout floatBar;
	private RelativeLayout backToPlayLayout;

	private StatusTips statusTips;
	private PullToRefreshLayout refreshLayout;
	private List<MQTTChatMsg> msgList;
	private List<MQTTChatMsg> allMsgs;
	private HashMap<String, User> memberMap;
	private FileLoader fileLoader;
	private ChatAdapter chatAdapter;
	private ListView msgListView;
	private RecordVoiceTips recordTips;
	private MemberPanel contentHandler;

	private Bitmap defaultAvatar;
	private MemoryCache imageCache;
	private HashMap<String, String> extraParams;
	private GroupChatInputLayout inputLayout;
	private SpeexPlayer speexPlayer;
	private MQTTChatMsg playingMsg;
	private MQTTChatMsg playingMsg2;
	private String playingMsgId;
	private int firstVisibleIndex;
	private int lastSeenCount;
	private int totalCount;

	private boolean frozen;
	private String liveStatus;

	private ProgressDialog progressDialog;
	private MessageProgressBar progressBar;
	private PollTask refreshTask2;
	private Handler uiHandler;

	private OnResponseListener<Common> quitListener;
	private OnResponseListener<Common> addMemberListener;
	private OnResponseListener<Common> newerHistoryListener;
	private MQTTConnection.ConnectListener connectListener;

	/**
	 * Only compares other MsgTimeComparator objects, by time; anything else counts as equal.
	 */
	private class MsgTimeComparator implements Comparator<Object> {
		private MQTTChatMsg msg;

		private long time;

		public MsgTimeComparator() {}

		public MsgTimeComparator(MQTTChatMsg msg, long time) {
			this.msg = msg;
			this.time = time;
		}

		@Override
		public int compare(Object obj1, Object obj2) {
			int result = 0;
			if(obj1 instanceof MsgTimeComparator && obj2 instanceof MsgTimeComparator) {
				MsgTimeComparator cmp1 = (MsgTimeComparator)obj1;
				MsgTimeComparator cmp2 = (MsgTimeComparator)obj2;
				result = (int)(cmp1.time - cmp2.time);
			}
			return result;
		}
	}

    boolean hasNewMsg;
    private MessageManager.SendMsgListener sendMsgListener;


    private void showNotice(final GroupListData.Notice notice, boolean isDraw) {
        // Each login uid gets its own preferences file ("<uid>_group_config"). NOTICE_KEY holds a
        // comma-separated list of group ids whose notice has already been shown, e.g. "12,34"
        // becomes "12,34,56" for group 56.
        String withdrawStr = SharedPrefsUtils.getStringPreference(getContext(), Configure.getLoginUid() + "_" + PREFERENCE_FILE, NOTICE_KEY);
        if(TextUtils.isEmpty(withdrawStr)) {
            SharedPrefsUtils.setStringPreference(getContext(), Configure.getLoginUid() + "_" + PREFERENCE_FILE, NOTICE_KEY, groupId2);
        } else {
            String[] withdrawArr = withdrawStr.split(",");
            boolean isWithDraw = false;
            if(withdrawArr != null && withdrawArr.length > 0) {
                for(String id : withdrawArr){
                    // Entries must match the whole id exactly, so group "5" does not match an
                    // entry "56".
                    if(!TextUtils.isEmpty(id) && id.equals(groupId2)) {
                        isWithDraw = true;
                        break;
                    }
                }
            }
            if(isWithDraw == false) {
                withdrawStr = TextUtils.isEmpty(withdrawStr) ? groupId2 : (withdrawStr + "," + groupId2);
                SharedPrefsUtils.setStringPreference(getContext(), Configure.getLoginUid() + "_" + PREFERENCE_FILE, NOTICE_KEY, withdrawStr);
            } else {
                // already shown for this group: only show again when forced
                if(!isDraw) {
                    return;
                }
            }
        }
        // The dialog is the screen width less 120 scaled pixels, so it keeps a margin on both
        // sides.
        int width = Utils.getScreenW() - Utils.getRealPixel2(120);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        final Dialog confirmDialog = new Dialog(getContext(), R.style.dw_dialog2);
        NoticeView noticeView = new NoticeView(getContext());
        noticeView.setNoticeInfo(notice);
        noticeView.addOKButton();
        confirmDialog.setContentView(noticeView, lp);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
        noticeView.setOnButtonClickListener(new NoticeView.onButtonClickListener() {
            @Override
            public void onClick(View v, int index) {
                // Only the button with index 1 sets isOwner to true; any other index sets it back
                // to false.
                ChatGroupPage.this.isOwner = index == 1 ? true : false;
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Every entry with this id is updated, not just the first one.
     */
    private void setMsgStatus(String id, int status) {
        int i = 0;
        while(i < msgList.size()) {
            if(msgList.get(i).id.equals(id)) {
                msgList.get(i).status = status;
            }
            i++;
        }
    }

	private void updateFloatBar(boolean show) {
		// While frozen, the bar is always hidden, whatever the caller asked for.
		if(frozen) show = false;
		if(show) {
			// A PollTask that is still running is reset instead of started again, so at most one
			// poll thread runs from here.
			if(refreshTask2 != null && !refreshTask2.isFinished()) {
				refreshTask2.resetFirst();
			} else {
				refreshTask2 = new PollTask();
				new Thread(refreshTask2).start();
			}
		}
		// The bar only appears when the list holds more messages than lastSeenCount.
		if(show && floatBar.getVisibility() == View.GONE && msgList.size() > lastSeenCount) {
			Animation a = AnimationUtils.makeInAnimation(getContext(), false);
			floatBar.startAnimation(a);
			floatBar.setVisibility(View.VISIBLE);
		} else if(!show && floatBar.getVisibility() == View.VISIBLE) {
			Animation a = AnimationUtils.makeOutAnimation(getContext(), true);
			floatBar.startAnimation(a);
			floatBar.setVisibility(View.GONE);
		}
	}

	/**
	 * A reversed load puts earlier messages from allMsgs in front of the first shown item; a
	 * forward load replaces the list with all of allMsgs. When no cached messages are left, the
	 * server is asked instead.
	 */
	private void loadHistory(final boolean reversed, final int max) {
		if((allNewerLoaded && reversed) || (!reversed && allOlderLoaded)) {
			Toast.makeText(getContext(), "已加载全部记录", 0).show();
			refreshLayout.onRefreshFinish();
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			statusTips.hide();
			return;
		}
		// isPaused stops a second load from starting. The local branch clears it again, but the
		// server branch leaves it set, so later calls return early while it stays set.
		if(isPaused) return;
		isPaused = true;

		// After a live ends, autoScroll is true. This skips the local paging below and always goes
		// to the server request.
		if(GroupListData.Meeting.STATUS_LIVE_END.equals(liveStatus)) {
			autoScroll = true;
			if(reversed && msgList.size() != allMsgs.size() && !GroupChatInputLayout.VIS_TYPE_ADMIN.equals(visType)) {
				msgList.clear();
				msgList.addAll(allMsgs);
				chatAdapter.notifyDataSetChanged();
			}
		}

		int nowCount = msgList.size();
		int addedCount = allMsgs.size() - nowCount;
		if(nowCount < allMsgs.size() && !autoScroll) {
			if(GroupChatInputLayout.VIS_TYPE_ADMIN.equals(visType)) {
				filterTeacherMsgs(false);

			} else if(reversed && allMsgs.size() > nowCount) {
				// Example: allMsgs has 100 items, the first shown item is at index 60 and max is
				// 20. Then indices 40..59 are put in front and the selection becomes 20, so the
				// rows already on screen stay in place.
				int selection = max;
				if(msgList.size() > 0 && allMsgs.contains(msgList.get(0))) {
					int index = allMsgs.indexOf(msgList.get(0));
					int fromIndex = index - max;
					if(index > max) {
						msgList.addAll(0, allMsgs.subList(fromIndex, index));
					} else {
						selection = allMsgs.size() - nowCount;
						autoScroll = true;
						msgList.addAll(0, allMsgs.subList(0, index));
					}
				} else {
					// The list is empty, or its first item is not in allMsgs, so there is nothing
					// to page from. The whole cache is shown instead.
					autoScroll = true;
					msgList.clear();
					msgList.addAll(allMsgs);
					selection = addedCount;
				}
				addedCount = selection;
			} else if(!reversed && allMsgs.size() > nowCount) {
				autoScroll = true;
				msgList.clear();
				msgList.addAll(allMsgs);
			}
			chatAdapter.notifyDataSetChanged();
			if(reversed) msgListView.setSelection(addedCount);
			refreshLayout.onRefreshFinish();
			isPaused = false;
		} else {
			if(reversed) {
				// An offset of 1 with an empty cache is treated as the first page.
				if(historyOffset == 1 && allMsgs.size() == 0) historyOffset = 0;
				// The end marker is worked out only once, while it is empty. It is the time of a
				// cached message, or the current time in milliseconds when there is none or the
				// time is not positive.
				if(TextUtils.isEmpty(groupId)) {
					long lastTime = allMsgs.size() > 0 ? getMsgTimeBySeq(allMsgs, false) : System.currentTimeMillis();
					if(lastTime <= 0) lastTime = System.currentTimeMillis();
					groupId = lastTime + "";
				}
				RequestUtils.getGroupChatHistoryFromServer(groupId2, true, "0", groupId, historyOffset, max, newerHistoryListener);
			} else {
				if(lastPosition == 1 && allMsgs.size() == 0) lastPosition = 0;
				// The start marker is worked out only once. It falls back to 0 when nothing is
				// cached, so the request covers everything up to now.
				if(TextUtils.isEmpty(inputText)) {
					long firstTime = allMsgs.size() > 0 ? getMsgTimeBySeq(allMsgs, true) : 0;
					if(firstTime <= 0) firstTime = 0;
					inputText = firstTime + "";
				}
				RequestUtils.getGroupChatHistoryFromServer(groupId2, false, inputText, System.currentTimeMillis() + "", lastPosition, max, addMemberListener);
			}
		}
	}

	private void displayImage(boolean reversed, MQTTChatMsg parent) {
		FileLoader.ImageLoadListener imgListener = new FileLoader.ImageLoadListener() {
			@Override
			public void onLoadFinish(MQTTChatMsg msg, Bitmap bitmap) {
				// The bitmap is cached under the thumb path, and the progress text for the message
				// is dropped.
				imageCache.put(msg.thumb, bitmap);
				extraParams.remove(msg.id);
				int count = msgListView.getCount();
				// getChildAt returns null past the visible rows, and the instanceof test skips
				// those, so only on-screen rows are updated.
				for(int i = 0; i < count; i++) {
					View v = msgListView.getChildAt(i);
					if(v instanceof ChatAdapter.BaseAction &&  v instanceof ChatAdapter.ImageAction) {
						MQTTChatMsg m = ((ChatAdapter.BaseAction)v).getItemInfo();
						if(!TextUtils.isEmpty(msg.id) && msg.id.equals(m.id)) {
							((ChatAdapter.ImageAction)v).onLoadFinish(msg, bitmap);
							break;
						}
					}
				}
			}

			@Override
			public void onProgress(MQTTChatMsg msg, int finish, int total) {
				// Example: finish 512, total 2048 gives rate 2500, p 25, shown as "25%". A
				// finished load is handled by onProgressFinish instead.
				if(total > finish) {
					float rate = (float)finish/(float)total * 10000;
					int p = (int)(rate / 100);
					String progress = Integer.toString(p) + "%";
					extraParams.put(msg.id, progress);
					int count = msgListView.getCount();
					for(int i = 0; i < count; i++) {
						View v = msgListView.getChildAt(i);
						if(v instanceof ChatAdapter.BaseAction &&  v instanceof ChatAdapter.ImageAction) {
							MQTTChatMsg m = ((ChatAdapter.BaseAction)v).getItemInfo();
							if(msg.id.equals(m.id)) {
								((ChatAdapter.ImageAction)v).onProgress(msg, p);
								break;
							}
						}
					}
				}
			}

			@Override
			public void onProgressFinish(MQTTChatMsg msg) {
				extraParams.remove(msg.id);
				int count = msgListView.getCount();
				for(int i = 0; i < count; i++) {
					View v = msgListView.getChildAt(i);
					if(v instanceof ChatAdapter.BaseAction &&  v instanceof ChatAdapter.ImageAction) {
						MQTTChatMsg m = ((ChatAdapter.BaseAction)v).getItemInfo();
						if(msg.id.equals(m.id)) {
							((ChatAdapter.ImageAction)v).onProgressFinish(msg);
							break;
						}
					}
				}
			}
		};
		fileLoader.displayImage(reversed, parent, imgListener);
	}

	private void saveMsgsToDb(final MQTTChatMsg[] msgs) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The write runs off the UI thread and goes into the group database folder of the
				// logged-in user.
				MQTTChatMsgDb.getInstance().update(msgs, Utils.buildGroupDbDir(Configure.getLoginUid()));
			}
		}).start();
	}

	private void sendImages(final ImageStore.ImageInfo[] images) {
		if(images == null) {
			return;
		}

		// Runs on a worker thread. Source files that no longer exist are skipped.
		new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
            @Override
			public void run() {

				for(ImageStore.ImageInfo info : images) {
					String path = info.image;
					if(!new File(path).exists()) continue;

					String fileName = Utils.getSdcardPath() + "/DoWhatLib/local/pageimgcache";
					File file = new File(fileName);
					if(!file.exists()) {
						file.mkdirs();
					}
					fileName = Utils.getSdcardPath() + "/DoWhatLib/appdata/chatrec";
					file = new File(fileName);
					if(!file.exists()) {
						file.mkdirs();
					}
					// Images are reduced to at most 1280 pixels per side.
					String cacheFile = compressIfNeeded(path, 1280);

					ImageStore.ImageInfo cacheInfo = new ImageStore.ImageInfo();
					cacheInfo.image = path;
					// The size is taken from the original file, not from the compressed copy.
					cacheInfo.fileSize = new File(cacheInfo.image).length();

					ImageStore.getThumbnail(getContext(), cacheInfo);
					String cacheThumb = ImageStore.getThumbFile(cacheInfo);

					String cacheThumbName;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					File cacheFd = new File(cacheThumb);
					// A yyyyMMddHHmmss prefix is added to the thumbnail name.
					cacheThumbName = Utils.getSdcardPath() + "/DoWhatLib/appdata/chatrec" + File.separator + sdf.format(new Date())+cacheFd.getName();

					// move the thumbnail into the chat record folder, retrying a few times
					boolean reNameSuuess = false;
					int count = 0;
					while(!reNameSuuess) {
						reNameSuuess = cacheFd.renameTo(new File(cacheThumbName));
						if(reNameSuuess) {
							PLog.out("reName cacheThumb success");
						} else {
							PLog.out("reName cacheThumb fail");
						}
						// There are at most four rename attempts. After that the thumbnail stays
						// at its old path.
						if(++count <= 3) continue;
						if(!reNameSuuess) {
							PLog.out("reName cacheThumb fail:跳出");
							cacheThumbName = cacheThumb;
						}
						break;
					}

					uiHandler.post(new Runnable() {
						@Override
						public void run() {
						}
					});

					MQTTChatMsg msg = new MQTTChatMsg();
                    msg.type = 1;
					msg.groupId = groupId2;
					msg.msgDst = "group";
					msg.id = MQTTChat.getInstance().buildMsgId();
					msg.status = 2;
					msg.msgType = "image";
					// The message time is in seconds, not milliseconds.
					msg.time = System.currentTimeMillis()/1000;
					msg.image = path;
					msg.smallImage = cacheFile;

                    msg.thumb = cacheThumbName;

					// The original is only attached when the user chose to send the original
					// image.
					if(info.isSelOriginal) msg.orgImage = path;

					addMessage(msg);
                    // addMessage always runs. The message is only put in the list when both the
                    // thumbnail and the compressed path are non-null.
                    if(cacheThumb!=null && cacheFile!=null) {
                        addMsgToList(msg,true);
					}
					PLog.out("compressPath == "+cacheFile);
				}
			}
		}).start();
	}

	private String compressIfNeeded(String file, int size) {
		// Returns null for a null path or a size below 1.
		if(file != null && size >= 1) {
			return compressImage(file, size);
		}
		return null;
	}

	private void syncPlayingFile() {
		String path = speexPlayer.getSpxFile();
		// The file is passed on only while audio is playing; otherwise null is passed.
		if(speexPlayer.isPlaying()) {
			path = speexPlayer.getSpxFile();
		} else {
			path = null;
		}
		stopSoundPlayback(path);
	}

	private void scrollToBottom(int delay) {
		if(refreshTask2 != null) refreshTask2.resetFirst();
		msgListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				int last = msgList.size()-1;
				// Example: totalCount 100, first visible 70 and lastSeenCount 15 leave 15 rows
				// below, under 20, so a smooth scroll is enough. Further away, the list jumps to
				// the end first.
				boolean autoScroll = totalCount - (firstVisibleIndex + lastSeenCount) < 20;
				if(autoScroll) {
					msgListView.smoothScrollToPosition(last, last);
				} else {
					msgListView.setSelection(last);
					msgListView.smoothScrollToPosition(last, last);
				}
			}
		}, delay);
	}

	private void recallMsg(final MQTTChatMsg msg) {
		String string = SharedPrefsUtils.getStringPreference(getContext(), Configure.getLoginUid() + "_" + PREFERENCE_FILE, WITH_DROW_KEY);
		// The 2-minute notice is shown once per user. The flag is saved before the dialog opens,
		// so it will not show again even if cancelled.
		if(TextUtils.isEmpty(string) || !"1".equals(string)) {
			SharedPrefsUtils.setStringPreference(getContext(), Configure.getLoginUid() + "_" + PREFERENCE_FILE, WITH_DROW_KEY, "1");
			final AlertDialog alertDialog = new AlertDialog(getContext());
			alertDialog.setMessage("发送超过2分钟的消息将不可撤回哦", 16);
			alertDialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			alertDialog.setPositiveButton("撤回", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(msg.serMsgId)) {
						// lastMsg records which message the withdraw request is for. No request is
						// sent without a server message id.
						lastMsg = msg;
						RequestUtils.withdrawGroupMsg(groupId2, msg.serMsgId, quitListener);
					}
				}
			});
			alertDialog.show();
		} else {
			if(!TextUtils.isEmpty(msg.serMsgId)) {
				lastMsg = msg;
				RequestUtils.withdrawGroupMsg(groupId2, msg.serMsgId, quitListener);
			}
		}

	}

	private void sendMsg2(MQTTChatMsg msg, boolean usePlayMsg) {
		// In reply mode, text and sound become a "reply" card that points at playingMsg2. The
		// nickname falls back to the uid when the member is unknown. usePlayMsg skips this step.
		if(replyMode && !usePlayMsg && playingMsg2 != null) {
			if(msg.msgType.equals("text") || msg.msgType.equals("sound")) {
				if(memberMap != null && memberMap.containsKey(playingMsg2.uid)) {
					msg.cardText1 = memberMap.get(playingMsg2.uid).nickname;
				} else {
					msg.cardText1 = playingMsg2.uid;
				}
				msg.cardTitle = playingMsg2.uid;
                msg.cardText2 = playingMsg2.time + "";
                msg.cardText3 = playingMsgId;
				if(msg.msgType.equals("text")) {
					msg.content = "回复：" + msg.content;
				}
				msg.msgType = "reply";
				hideVoiceTips();
			}
		}
        // Without a group id or permission to speak, nothing is sent and the listener gets a
        // failed result.
        if(groupId2 != null && canSpeak()) {
            msg.groupId = groupId2;
            MessageManager.getInstance(groupId2).send(msg);
        } else if(sendMsgListener != null) {
            sendMsgListener.finish(msg, false);
        }
	}

	private void initChat(String id) {
		isReady = true;
		// The listeners are registered before loading messages.
		MessageManager.setOnSendMsgListener(sendMsgListener);
		MQTTChat.getInstance().addConnectListener(connectListener);
		if(!MQTTChat.getInstance().isConnected() && progressBar != null) {
		}
		loadGroupMsgs(id);
	}

	private void saveMsgList(final List<MQTTChatMsg> list) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MQTTChatMsgDb.getInstance().update(list, Utils.buildGroupDbDir(Configure.getLoginUid()));
			}
		}).start();
	}

    private void updateReplyBar(boolean show) {
        if(show && speexPlayer != null && speexPlayer.isPlaying()) {
            int index = msgList.indexOf(playingMsg);
            // The bar stays hidden while the playing message is inside the visible range. The test
            // is strict, so a playing message on the first visible row still shows the bar.
            if(index > firstVisibleIndex && index < firstVisibleIndex + lastSeenCount) {
                show = false;
            }
        }
        if(show) {
            if(refreshTask2 != null && !refreshTask2.isFinished()) {
                refreshTask2.resetSecond();
            } else {
                refreshTask2 = new PollTask();
                new Thread(refreshTask2).start();
            }
        }
        // With no group user, or nothing playing, only the hide path runs. Here the view becomes
        // GONE when the animation ends, not right away.
        if (groupData == null || groupData.user == null || speexPlayer == null || !speexPlayer.isPlaying()) {
            if (!show && backToPlayLayout.getVisibility() == View.VISIBLE) {
                // hide animation
                Animation a = AnimationUtils.makeOutAnimation(getContext(), false);
                a.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {}

                    public void onAnimationRepeat(Animation animation) {}

                    public void onAnimationEnd(Animation animation) {
                        backToPlayLayout.setVisibility(View.GONE);
                    }
                });
                backToPlayLayout.startAnimation(a);
            }
            return;
        }
        if(show && backToPlayLayout.getVisibility() == View.GONE) {
            // show animation
            Animation a = AnimationUtils.makeInAnimation(getContext(), true);
            backToPlayLayout.startAnimation(a);
        } else if(!show && backToPlayLayout.getVisibility() == View.VISIBLE) {
            // hide animation
            Animation a = AnimationUtils.makeOutAnimation(getContext(), false);
            backToPlayLayout.startAnimation(a);
        }
        backToPlayLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

	/**
	 * memberMap must be set whenever typeId or uid is present. Content is only filled for "add"
	 * and "remove"; for any other typeDes it stays unset.
	 */
	private MQTTChatMsg buildTipsMsg(MQTTChatMsg msg) {
		MQTTChatMsg tips = new MQTTChatMsg();
		tips.type = 1;
		tips.msgType = "tips";
		tips.typeState = msg.groupState;
		tips.typeId = msg.typeId;
		tips.typeDes = msg.typeDes;
		String name = "";
		if(msg.typeId != null) {
			User u = memberMap.get(msg.typeId);
			if(u != null) {
				name = u.nickname;
			} else {
				name = msg.typeId;
			}
		}
        String name2 = "";
        if(msg.uid != null) {
            User u = memberMap.get(msg.uid);
            if(u != null) {
                name2 = u.nickname;
            }
        }
		if(msg.typeDes != null && msg.typeDes.equals("add")) {
			tips.content = name + " 被" + name2 + "禁言";
		} else if(msg.typeDes != null && msg.typeDes.equals("remove")) {
            tips.content = name + " 被" + name2 + "解除禁言";
		}

		tips.time = System.currentTimeMillis()/1000;
		tips.status = 1;
		tips.msgDst = "group";
		tips.groupId = groupId2;
		tips.uid = msg.uid;
		tips.id = MQTTChat.getInstance().buildMsgId();
		return tips;
	}

	private String compressImage(String file, int maxSize) {
		// The rotation is taken mod 360, so a 360-degree value counts as no rotation.
		int rotate = Utils.getJpgRotation(file) % 360;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode reads only the size, without loading the pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, opts);
		// The image is re-encoded when either side is larger than maxSize or when it is rotated.
		if(opts.outWidth > maxSize || opts.outHeight > maxSize || rotate != 0) {
			Bitmap bmp = Utils.decodeFile(file, maxSize);
			if(bmp != null) {
				String pageImgCache = Utils.getSdcardPath() + "/DoWhatLib/local/pageimgcache";
				File file1 = new File(pageImgCache);
				if(!file1.exists()) {
					file1.mkdirs();
				}
				Bitmap bitmap = Utils.scaleBitmap(bmp, maxSize);
				pageImgCache = Utils.getSdcardPath() + "/DoWhatLib/local/pageimgcache";
				file1 = new File(pageImgCache);
				if(!file1.exists()) {
					file1.mkdirs();
				}
				pageImgCache = Utils.getSdcardPath() + "/DoWhatLib/local/pageimgcache";
				// Example: "/a/b/IMG_1.jpg" becomes "<cache>/IMG_1.img". The path must have a '.'
				// after its last '/'.
				String name = pageImgCache + file.substring(file.lastIndexOf('/'), file.lastIndexOf('.')) + ".img";
				try {
					FileOutputStream fos = new FileOutputStream(name);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
					fos.close();
					file = name;
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}
}
