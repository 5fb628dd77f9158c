package cn.garmevio.photo.data.model.blog;

/**
 * The 1024-pixel rendition of an image: the same fields as the other sizes.
 */
public class Size1024 extends Size145 {
	private static final long serialVersionUID = 10241L;
}
