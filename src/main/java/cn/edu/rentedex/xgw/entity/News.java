/*
 * Holds one news item, filled by setters and read by the list adapters and article screens. Title
 * and time make up each list row, and img is joined to a fixed host prefix by
 * ImageListViewAdapter.
 */
package cn.edu.rentedex.xgw.entity;

public class News {
	//标题
	private String title;
	//内容或文章地址
	private String content;
	//发布时间
	private String time;
	//图片路径
	private String img;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}

}
