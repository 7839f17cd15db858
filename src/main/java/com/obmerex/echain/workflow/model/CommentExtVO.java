/*
 * Mutable bean for one workflow comment record. It holds the instance and node the comment belongs
 * to, the commenting user with name, role and organization, the time, and the content, type, sign
 * and readers. A parent comment id and a level support replies to comments, and twenty-six extra
 * string slots sit alongside. Each property has a getter and setter pair that only stores and
 * returns its value, with no validation and no cross-field checks, so callers may fill and read
 * the properties in any order.
 */
package com.obmerex.echain.workflow.model;

public class CommentExtVO {
	
	private static final long serialVersionUID = 1L;

	private String commentID; // 批语回复批语的id号
	private String instanceID;	// 当前流程实例id
	private String nodeID;		// 当前流程节点id
	private String nodeName;	// 当前流程节点名称
	private String userID;		//评议用户id
	private String userName;	//评议用户姓名
	private String commentTime;	//评议时间
	private String appendRole;	//评议用户角色
	/**
	 * Starts at -1, not the int default of 0, so getCommentLevel returns -1 until setCommentLevel
	 * is called, and a caller testing for level 0 will not match a record whose level was never
	 * set.
	 */
	private int commentLevel=-1;// 批语回复批语的等级
	private String orgID;		//评议用户的机构ID
	
	private String superCommid;	// 父批语id
	private String bizseqno;	//操作序列号
	/**
	 * These four properties are plain strings with no format enforced, so any encoding a caller
	 * uses for content, type, sign or the readers value passes through unchanged and must be
	 * understood by whoever reads it back.
	 */
	private String commentSign;
	private String commentContent;
	private String commentType;
	private String commentReaders;
	
	/**
	 * Twenty-six extra String properties, va through vz, each starting null; each has a getter and
	 * setter that only store and return the value, and nothing else in this class reads them.
	 */
	private String va;
	private String vb;
	private String vc;
	private String vd;
	private String ve;
	private String vf;
	private String vg;
	private String vh;
	private String vi;
	private String vj;
	private String vk;
	private String vl;
	private String vm;
	private String vn;
	private String vo;
	private String vp;
	private String vq;
	private String vr;
	private String vs;
	private String vt;
	private String vu;
	private String vv;
	private String vw;
	private String vx;
	private String vy;
	private String vz;
	/**
	 * None of the accessors below derives one property from another, so setting commentID leaves
	 * superCommid and commentLevel untouched, and each getter returns null until its setter has
	 * been called.
	 */
	public String getCommentID() {
		return commentID;
	}
	public void setCommentID(String commentID) {
		this.commentID = commentID;
	}
	public String getInstanceID() {
		return instanceID;
	}
	public void setInstanceID(String instanceID) {
		this.instanceID = instanceID;
	}
	public String getNodeID() {
		return nodeID;
	}
	public void setNodeID(String nodeID) {
		this.nodeID = nodeID;
	}
	public String getNodeName() {
		return nodeName;
	}
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getCommentTime() {
		return commentTime;
	}
	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}
	public String getAppendRole() {
		return appendRole;
	}
	public void setAppendRole(String appendRole) {
		this.appendRole = appendRole;
	}
	public int getCommentLevel() {
		return commentLevel;
	}
	/**
	 * Accepts any int, negatives included, so a caller can put a record back into the unset state
	 * by passing -1.
	 */
	public void setCommentLevel(int commentLevel) {
		this.commentLevel = commentLevel;
	}
	public String getOrgID() {
		return orgID;
	}
	public void setOrgID(String orgID) {
		this.orgID = orgID;
	}
	public String getVa() {
		return va;
	}
	public void setVa(String va) {
		this.va = va;
	}
	public String getVb() {
		return vb;
	}
	public void setVb(String vb) {
		this.vb = vb;
	}
	public String getVc() {
		return vc;
	}
	public void setVc(String vc) {
		this.vc = vc;
	}
	public String getVd() {
		return vd;
	}
	public void setVd(String vd) {
		this.vd = vd;
	}
	public String getVe() {
		return ve;
	}
	public void setVe(String ve) {
		this.ve = ve;
	}
	public String getVf() {
		return vf;
	}
	public void setVf(String vf) {
		this.vf = vf;
	}
	public String getVg() {
		return vg;
	}
	public void setVg(String vg) {
		this.vg = vg;
	}
	public String getVh() {
		return vh;
	}
	public void setVh(String vh) {
		this.vh = vh;
	}
	public String getVi() {
		return vi;
	}
	public void setVi(String vi) {
		this.vi = vi;
	}
	public String getVj() {
		return vj;
	}
	public void setVj(String vj) {
		this.vj = vj;
	}
	public String getVk() {
		return vk;
	}
	public void setVk(String vk) {
		this.vk = vk;
	}
	public String getVl() {
		return vl;
	}
	public void setVl(String vl) {
		this.vl = vl;
	}
	public String getVm() {
		return vm;
	}
	public void setVm(String vm) {
		this.vm = vm;
	}
	public String getVn() {
		return vn;
	}
	public void setVn(String vn) {
		this.vn = vn;
	}
	public String getVo() {
		return vo;
	}
	public void setVo(String vo) {
		this.vo = vo;
	}
	public String getVp() {
		return vp;
	}
	public void setVp(String vp) {
		this.vp = vp;
	}
	public String getVq() {
		return vq;
	}
	public void setVq(String vq) {
		this.vq = vq;
	}
	public String getVr() {
		return vr;
	}
	public void setVr(String vr) {
		this.vr = vr;
	}
	public String getVs() {
		return vs;
	}
	public void setVs(String vs) {
		this.vs = vs;
	}
	public String getVt() {
		return vt;
	}
	public void setVt(String vt) {
		this.vt = vt;
	}
	public String getVu() {
		return vu;
	}
	public void setVu(String vu) {
		this.vu = vu;
	}
	public String getVv() {
		return vv;
	}
	public void setVv(String vv) {
		this.vv = vv;
	}
	public String getVw() {
		return vw;
	}
	public void setVw(String vw) {
		this.vw = vw;
	}
	public String getVx() {
		return vx;
	}
	public void setVx(String vx) {
		this.vx = vx;
	}
	public String getVy() {
		return vy;
	}
	public void setVy(String vy) {
		this.vy = vy;
	}
	public String getVz() {
		return vz;
	}
	public void setVz(String vz) {
		this.vz = vz;
	}
	public String getBizseqno() {
		return bizseqno;
	}
	public void setBizseqno(String bizseqno) {
		this.bizseqno = bizseqno;
	}
	/**
	 * superCommid, commentID and commentLevel are independent values here: nothing checks that a
	 * parent id names an existing comment, or that the level matches the depth of the reply chain.
	 */
	public String getSuperCommid() {
		return superCommid;
	}
	public void setSuperCommid(String superCommid) {
		this.superCommid = superCommid;
	}
	public String getCommentContent() {
		return commentContent;
	}
	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
	public String getCommentSign() {
		return commentSign;
	}
	public void setCommentSign(String commentSign) {
		this.commentSign = commentSign;
	}
	public String getCommentType() {
		return commentType;
	}
	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}
	public String getCommentReaders() {
		return commentReaders;
	}
	public void setCommentReaders(String commentReaders) {
		this.commentReaders = commentReaders;
	}
}
