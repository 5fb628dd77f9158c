package cn.garmevio.photo.data.model.blog;

/**
 * The 400-pixel rendition of an image: the same fields as the other sizes.
 */
public class Size400 extends Size145 {
	private static final long serialVersionUID = 4001L;
}
