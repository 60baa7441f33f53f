<#assign service = entity.model.modelName + "Service">
package ${entity.controllerPkg};

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

import com.valvito.rmplatform.entity.BeanUtil;
import ${entity.entityPkg}.${entity.classShortName};
import ${entity.servicePkg}.${entity.classShortName}Service;

/**
 * ${entity.model.comment!}: list, detail, form, save, remove (/${entity.model.modelName}.do?method=...)
 */
public class ${entity.classShortName}Controller extends MultiActionController {

	private ${entity.classShortName}Service ${service};

	private String listView;

	private String detailView;

	private String formView;

	public void set${service?cap_first}(${entity.classShortName}Service ${service}) {
		this.${service} = ${service};
	}

	public void setListView(String listView) {
		this.listView = listView;
	}

	public void setDetailView(String detailView) {
		this.detailView = detailView;
	}

	public void setFormView(String formView) {
		this.formView = formView;
	}

	public ModelAndView list(HttpServletRequest request, HttpServletResponse response) {
		return new ModelAndView(listView, "list", ${service}.getAll());
	}

	public ModelAndView detail(HttpServletRequest request, HttpServletResponse response) {
		return new ModelAndView(detailView, "detail", ${service}.get(request.getParameter("id")));
	}

	public ModelAndView form(HttpServletRequest request, HttpServletResponse response) {
		String id = request.getParameter("id");
		return new ModelAndView(formView, "detail", id == null || id.length() == 0 ? null : ${service}.get(id));
	}

	public ModelAndView save(HttpServletRequest request, HttpServletResponse response) {
		${service}.save((${entity.classShortName}) BeanUtil.getObject(request, ${entity.classShortName}.class));
		return list(request, response);
	}

	public ModelAndView remove(HttpServletRequest request, HttpServletResponse response) {
		${service}.removeById(request.getParameter("id"));
		return list(request, response);
	}
}
