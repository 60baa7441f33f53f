/*
 * Implements TransEngine on top of the XML files read by QueryTransLoader. Lookups go from a
 * transId to its path in transConfig.xml and then to the transaction file. saveTrans either
 * registers a new entry in transConfig.xml and writes trans/<transId>.queryTrans.xml, or rewrites
 * the header of the existing file. removeTrans drops config entries and deletes the file, and
 * getQueryTransByModelName filters entries by model and type; no state is kept, so every method
 * reads the files again.
 */
package com.valvito.rmplatform.components.impl.trans.query;

import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.components.metadata.Trans;
import com.valvito.rmplatform.components.metadata.TransConfig;
import com.valvito.rmplatform.components.metadata.engine.TransEngine;
import com.valvito.rmplatform.util.IoStreamUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class TransEngineDom4jImpl implements TransEngine {

    /**
     * Yields a plain Trans with header and model, or null when the transId has no config entry,
     * its file value fails the StringUtil check, or the file cannot be parsed.
     */
    @Override
    public Trans getTransById(String transId) {
        String filePath = QueryTransLoader.getTransConfigPathByTransId(transId);
        Trans trans = null;
        if (StringUtil.isNotNullOrEmpty(filePath)) {
            trans = QueryTransLoader.loadTrans(filePath);
        }
        return trans;
    }

    /**
     * Delegates unchanged, because loadTrans already resolves the model from modelName.
     */
    @Override
    public Trans getTransWithModelById(String transId) {
        return getTransById(transId);
    }

    @Override
    public Trans saveTrans(Trans trans) {

        // Only QueryTrans instances are persisted; any other Trans is returned as given and no
        // file is touched.
        if (trans instanceof QueryTrans) {
            QueryTrans qt = (QueryTrans) trans;
            String queryTransFilePath = QueryTransLoader.getTransConfigPathByTransId(qt.getTransId());//通过transId找到查询交易的路径
            if (StringUtil.isNullOrEmpty(queryTransFilePath)) {//文件不存在,插入操作
                Document document = QueryTransCreator.creatTranConfigDoc();
                Element transConfigRoot = document.getRootElement();
                Element config_queryTransElement = transConfigRoot.element("queryTrans");
                TransConfig transConfig = new TransConfig();
                transConfig.setTransId(qt.getTransId());
                // The model must be set, since getModel() is dereferenced both for this config
                // entry and for the new file's root.
                transConfig.setModelName(qt.getModel().getModelName());//查询交易的model的名字
                transConfig.setTransType(qt.getTransType());
                // For transId orderQuery the path is trans/orderQuery.queryTrans.xml; the same
                // relative path is stored in transConfig.xml and used for the write below.
                transConfig.setFile("trans/" + qt.getTransId() + ".queryTrans.xml");//文件名称为transId.queryTrans.xml
                queryTransFilePath = transConfig.getFile();//查询交易的文件路径写入transConfig.xml中
                QueryTransCreator.creatTransConfigQueryTrans(transConfig, config_queryTransElement);
                // transConfig.xml is written first, so from here on lookups by this transId
                // resolve to queryTransFilePath.
                IoStreamUtil.outPutStream(document, "transConfig.xml");

                //查询交易需要创建相应的文件，并写入到指定的路径
                Document queryTransDoc = DocumentHelper.createDocument();
                // The new file holds only the trans root with its four header attributes and a
                // queryTrans child; no queryFields or listFields elements are created here.
                Element transElement = queryTransDoc.addElement("trans");
                transElement.addAttribute("transId", qt.getTransId());
                transElement.addAttribute("transName", qt.getTransName());
                transElement.addAttribute("transType", qt.getTransType());
                transElement.addAttribute("modelName", qt.getModel().getModelName());

                //创建queryTrans节点，写入其属性项
                Element queryTransElement = transElement.addElement("queryTrans");
                QueryTransCreator.creatQueryTransAttribute(qt, queryTransElement);
                IoStreamUtil.outPutStream(queryTransDoc, queryTransFilePath);

            } else {//查询交易文件存在，更新操作
                Document document = QueryTransCreator.creatQueryTransDoc(queryTransFilePath);
                Element root = document.getRootElement();
                // attribute(name) returns null for a missing attribute, so the existing root must
                // already carry transId, transName, transType and modelName or this update throws
                // NullPointerException.
                root.attribute("transId").setValue(qt.getTransId());
                root.attribute("transName").setValue(qt.getTransName());
                root.attribute("transType").setValue(qt.getTransType());
                root.attribute("modelName").setValue(qt.getModel().getModelName());

                Element queryTransElement = root.element("queryTrans");
                QueryTransCreator.creatQueryTransAttribute(qt, queryTransElement);
                IoStreamUtil.outPutStream(document, queryTransFilePath);
            }


        }

        return trans;
    }

    @Override
    public void removeTrans(String transId) {
        // Removes every config entry whose transId matches and deletes the file named by the last
        // match; transConfig.xml is rewritten even when nothing matched, with filePath still null
        // at the delete.
        Document document = QueryTransCreator.creatTranConfigDoc();
        String filePath = null;
        Element root = document.getRootElement();
        Element queryTrans = root.element("queryTrans");
        List query = document.selectNodes("transConfig/queryTrans/query");
        Iterator iterQuery = query.iterator();
        while (iterQuery.hasNext()) {
            Element element = (Element) iterQuery.next();
            if (element.attributeValue("transId").equals(transId)) {
                filePath = element.attributeValue("file");//查询交易的路径
                queryTrans.remove(element);
            }
        }
        IoStreamUtil.removeLocalFile(filePath);
        IoStreamUtil.outPutStream(document, "transConfig.xml");
    }

    @Override
    public List<Trans> getQueryTransByModelName(String modelName) {
        List<Trans> trans = new ArrayList<Trans>();
        Document document = QueryTransCreator.creatTranConfigDoc();
        List query = document.selectNodes("transConfig/queryTrans/query");
        Iterator iterQuery = query.iterator();
        while (iterQuery.hasNext()) {
            Element element = (Element) iterQuery.next();
            // Both attributes must be present on every entry; transType is compared
            // case-sensitively with QUERY, and each match is loaded through getTransById, which
            // reads transConfig.xml again and adds null to the list when that file cannot be
            // parsed.
            if (element.attributeValue("modelName").equals(modelName) && (element.attributeValue("transType").equals("QUERY"))) {
                String transId = element.attributeValue("transId");
                Trans tran = this.getTransById(transId);
                trans.add(tran);
            }
        }
        return trans;

    }

}
