/*
 * Serves the message pages: it lists messages as JSON, loads one message and its attachments into
 * request attributes for the form and detail views, and saves, deletes and changes the status of
 * messages. It also stores uploaded attachment files and streams them back. Each data method goes
 * through the message or attachment service, fetched by bean name. JSON output uses a JsonConfig
 * that tolerates object cycles and writes java.util.Date values through JsonDateValueProcessor.
 * Uploading needs setUpload and setUploadFileName to have been called first; downloading fills
 * fileName and attachStream for the downloadAttach result to read through their getters.
 */
package com.valvito.rmplatform.security.action;

import com.valvito.rmplatform.components.datadict.DictUtil;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPException;
import com.valvito.rmplatform.security.entity.Attachment;
import com.valvito.rmplatform.security.entity.AttachmentMapp;
import com.valvito.rmplatform.security.entity.Message;
import com.valvito.rmplatform.security.entity.MessageDTO;
import com.valvito.rmplatform.security.service.AttachmentService;
import com.valvito.rmplatform.security.service.MessageService;
import com.valvito.rmplatform.security.service.OrganService;
import com.valvito.rmplatform.security.util.JsonDateValueProcessor;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;

import org.apache.commons.io.FileUtils;
import org.apache.struts2.ServletActionContext;

public class MessageAction extends BaseAction {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Services are fetched by bean name once, when the action's fields are initialised.
	 */
	private MessageService messageService = (MessageService) super.getBean("messageService");
	private OrganService organService = (OrganService) getBean("organService");
	private AttachmentService attachmentService = (AttachmentService) super.getBean("attachmentService");
	
	/**
	 * Written by saveMessage after a save; the other methods read messId into locals of the same
	 * name instead.
	 */
	private String messId;
	private File upload;				// 上传的附件
	private String uploadFileName;	// 上传附件的原文件名
	private String fileName;		// 下载附件的文件名(已编码)
	/**
	 * Opened by downloadAttach and left open so the downloadAttach result can read it through
	 * getAttachStream.
	 */
	private InputStream attachStream;	// 下载附件的内容
	
	/**
	 * 加载当前最新消息列表
	 */
	public void currentMessageList() {
		// Null criteria with ordering on pubDate; the reply is {"rows":[...]} with no total,
		// unlike list().
		List<MessageDTO> message = messageService.findMessage(null, "pubDate", false);
		JSONObject resultObj = new JSONObject();
		JsonConfig config = new JsonConfig();
		// LENIENT lets json-lib skip references back to objects already being serialised instead
		// of failing, and the Date processor decides how date fields are written.
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		config.registerJsonValueProcessor(java.util.Date.class, new JsonDateValueProcessor());
		resultObj.put("rows", JSONArray.fromObject(message, config));
		
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.print(resultObj);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载符合条件的消息列表
	 */
	public void list() {
		HttpServletRequest request = super.getHttpRequest();
		// rows is the page size and page the page number; a missing or non-numeric value makes
		// parseInt throw NumberFormatException.
		int pageSize = Integer.parseInt(request.getParameter("rows"));
		int pageNo = Integer.parseInt(request.getParameter("page"));

		// All request parameters go to the service as filter criteria; the reply carries this
		// page's rows plus total, the full match count from getTotalCount.
		Map params = super.getRequestParams();
		Page<MessageDTO> page = messageService.findMessageByPage(params, pageNo, pageSize, "pubDate", false);

		JSONObject resultObj = new JSONObject();
		List<MessageDTO> message = page.getData();
		JsonConfig config = new JsonConfig();
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		config.registerJsonValueProcessor(java.util.Date.class, new JsonDateValueProcessor());
		resultObj.put("rows", JSONArray.fromObject(message, config));
		resultObj.put("total", page.getTotalCount());
		
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.print(resultObj);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 跳转到消息明细界面
	 */
	public String toForm() {
		HttpServletRequest request = super.getHttpRequest();
		// The lookup runs before the emptiness check below, so an empty id still reaches
		// findMessageById.
		String messId = request.getParameter("messId");
		
		Message message = messageService.findMessageById(messId);
		request.setAttribute("message", message);
		
		// Attachments are matched by funcid equal to the message id and sorted by sfilename, using
		// the inherited pageNo and pageSize; without an id attachobj is the empty string, so the
		// attribute is always set.
		if(StringUtil.isNotNullOrEmpty(messId)){
			Map params=new HashMap();
			params.put("funcid", messId);			
			Page<Attachment> page = attachmentService.findAttachByPage(params, pageNo, pageSize, "sfilename", false);
			JsonConfig config = new JsonConfig();
			config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
			List<Attachment> attachment=page.getData();
			config.registerJsonValueProcessor(java.util.Date.class, new JsonDateValueProcessor());
			request.setAttribute("attachobj", JSONArray.fromObject(attachment, config));
		}else
			request.setAttribute("attachobj", "");
		
		// These are the same dictionary lookups uploadAttach uses to enforce the limits, so the
		// form shows the rules the server checks.
		String sizelimit=DictUtil.getDictValue("sys_attach_sizelimit", "1");//限定文件大小
		String filetype=DictUtil.getDictValue("sys_attach_filetype", "1");//限定文件类型
		
		request.setAttribute("sizelimit",sizelimit);
		request.setAttribute("filetype",filetype);
		
		return "toForm";
	}
	
	
	/**
	 * 保存消息
	 * @throws RMPException 
	 */
	@SuppressWarnings("unchecked")
	public void saveMessage() throws RMPException {
		HttpServletRequest request = super.getHttpRequest();
		Message message = (Message) BeanUtil.getObject(getHttpRequest(), Message.class);
		String attachids=request.getParameter("attachids");
		String functype=request.getParameter("functype");
		
		// attachids and functype go to the service with the message; messId is read afterwards so
		// it holds the id left on the message by the save. If message is null the field keeps its
		// earlier value, and the reply is still "ok," plus that value.
		messageService.saveMessage(message,functype,attachids);	
		if(message!=null)
			messId=message.getMessId();
		try {
			PrintWriter pw = getHttpResponse().getWriter();
			pw.print("ok,"+messId);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除消息
	 */
	public void removeMessage() {
		HttpServletRequest request = super.getHttpRequest();
		// Several messId values can be sent at once; nothing is written to the response.
		String[] messId = request.getParameterValues("messId");
		messageService.removeMessage(messId);
	}
	
	/**
	 * 更新消息状态
	 */
	public void updateStatus() {
		HttpServletRequest request = super.getHttpRequest();
		// Applies one status to every messId value given; no response body is written.
		String status = request.getParameter("status"); 
		String[] messId = request.getParameterValues("messId");
		messageService.modifyMessageStatus(messId, status);
	}
	
	/**
	 * 跳转到消息明细展示界面
	 */
	public String showMessageDetail() {
		HttpServletRequest request = super.getHttpRequest();
		// messId must name an existing message, because the result is dereferenced directly.
		String messId = request.getParameter("messId");
		Message message = messageService.findMessageById(messId);
		AttachmentMapp attachmentMapp = null;
		message.getAttachmentMapp();
		// Collects the attachId of each AttachmentMapp linked to the message, then loads those
		// attachments in one service call.
		Iterator it = message.getAttachmentMapp().iterator();
		
		List attachId = new ArrayList();
		
		while(it.hasNext()){
			attachmentMapp = (AttachmentMapp) it.next();
			attachId.add(attachmentMapp.getAttachId());
		}
		
		List attachmentList = attachmentService.findAttachmentByAttachId(attachId);  
		
		JsonConfig config = new JsonConfig();
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		config.registerJsonValueProcessor(java.util.Date.class, new JsonDateValueProcessor());
		     
		// A null or empty result sets attachment to the empty string, so the attribute is always
		// present.
		if(attachmentList !=null && attachmentList.size() > 0){    
			
			request.setAttribute("attachment", JSONArray.fromObject(attachmentList, config) );
		}else{
			request.setAttribute("attachment", "");
		}   
		
		request.setAttribute("message",message);
		return "toMessageDetail";
	}   

	/**
	 * 上传附件：以UUID为名存入upload/，保存附件信息，答复"ok,"加附件编号；超过大小限制或类型不符时答复提示
	 */
	public void uploadAttach() throws IOException {
		String sizelimit=DictUtil.getDictValue("sys_attach_sizelimit", "1");//限定文件大小，如10MB
		String filetype=DictUtil.getDictValue("sys_attach_filetype", "1");//限定文件类型，如*.doc;*.txt
		// For "10MB" the unit is what remains after removing digits and spaces, "MB", so 10 is
		// shifted left by 20 to give 10485760 bytes; G, K and no unit shift by 30, 10 and 0. A
		// value with no digits makes parseLong throw NumberFormatException.
		String unit = sizelimit.replaceAll("[\\d\\s]", "").toUpperCase();
		long limit = Long.parseLong(sizelimit.replaceAll("\\D", "")) << (unit.startsWith("G") ? 30 : unit.startsWith("M") ? 20 : unit.startsWith("K") ? 10 : 0);
		// ext keeps the dot, e.g. ".doc" for "report.doc", and is empty when the name has no dot.
		String ext = uploadFileName.lastIndexOf(".") >= 0 ? uploadFileName.substring(uploadFileName.lastIndexOf(".")) : "";
		String answer;
		if (upload.length() > limit) {
			answer = "附件大小超过限制 " + sizelimit;
		} else if (!(";" + filetype + ";").toLowerCase().contains(";*" + ext.toLowerCase() + ";")) {
			answer = "附件类型不在 " + filetype + " 之内";
		} else {
			Attachment attachment = new Attachment();
			attachment.setSfilename(uploadFileName);
			// The stored name is a random UUID without hyphens, so two uploads with the same
			// original name do not overwrite each other; sfilename keeps the original name and
			// temppath the folder, so downloadAttach can rebuild the path.
			attachment.setTfilename(UUID.randomUUID().toString().replace("-", ""));
			attachment.setTemppath(ServletActionContext.getRequest().getRealPath(FSP + "upload"));
			attachment.setFilesize(upload.length());
			FileUtils.copyFile(upload, new File(attachment.getTemppath(), attachment.getTfilename()));
			// The reply is "ok," followed by the attachId that saveAttach returns; any other reply
			// is the rejection text.
			answer = "ok," + attachmentService.saveAttach(attachment).getAttachId();
		}
		PrintWriter pw = getHttpResponse().getWriter();
		pw.print(answer);
		pw.close();
	}

	/**
	 * 下载附件：以原文件名答复附件的内容
	 */
	public String downloadAttach() throws IOException {
		// The attachment must exist; its file is located from temppath and tfilename, as stored by
		// uploadAttach.
		Attachment attachment = attachmentService.findAttachmentByAttachId(getHttpRequest().getParameter("attachId"));
		// URLEncoder turns spaces into "+", which is replaced by "%20" so the name decodes back to
		// spaces; "a b.doc" becomes "a%20b.doc".
		fileName = URLEncoder.encode(attachment.getSfilename(), "UTF-8").replace("+", "%20");
		attachStream = new FileInputStream(new File(attachment.getTemppath(), attachment.getTfilename()));
		return "downloadAttach";
	}

	public void setUpload(File upload) {
		this.upload = upload;
	}

	public void setUploadFileName(String uploadFileName) {
		this.uploadFileName = uploadFileName;
	}

	public String getFileName() {
		return fileName;
	}

	public InputStream getAttachStream() {
		return attachStream;
	}

	public String getMessId() {
		return messId;
	}

	public void setMessId(String messId) {
		this.messId = messId;
	}

}
