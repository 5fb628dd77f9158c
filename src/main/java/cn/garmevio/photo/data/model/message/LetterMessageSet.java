/*
 * Holds one page of private letters with a hasMore flag. The fields carry no Gson annotations, so
 * a default decoder fills them by their own names, hasMore and list.
 */
package cn.garmevio.photo.data.model.message;

import java.util.List;

/**
 * 私信列表对象
 * @see {@link LetterMessageBean}
 */
public class LetterMessageSet{
	//是否还有更多数据
	private boolean hasMore;
	//请求到的数据
	private List<LetterMessageBean> list;

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public List<LetterMessageBean> getList() {
		return list;
	}

	public void setList(List<LetterMessageBean> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		return "ConversationSet [hasMore=" + hasMore + ", list=" + list + "]";
	}
}
