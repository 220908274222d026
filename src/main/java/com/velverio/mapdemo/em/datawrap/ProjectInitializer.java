/*
 * Loads layer definitions from the layers.xml asset into a list of Layers rows when constructed,
 * then copies them into a Project on request. The constructor runs _readLayersConfig, which parses
 * the XML, turns each layer element into a row through _loadLayers and _makeLayer, and records the
 * outcome in _loadSuc, so callers should check isLoadSuc before using the list. initLayers inserts
 * every loaded layer, while updateLayers inserts only those that queryLayerByName does not accept.
 * Both methods read the same _layerList without changing it, so either can be called again or
 * against another project.
 */
package com.velverio.mapdemo.em.datawrap;

import android.content.Context;
import android.content.res.AssetManager;

import com.velverio.map.utils.DomTool;
import com.velverio.map.utils.LogManager;
import com.velverio.mapdemo.em.datawrap.dbtables.Layers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 新项目初始化
 * 
 *  从资源文件列表里加载数据初始化内部数据
 *
 */

public class ProjectInitializer {
    private final static String CONFIG_FILE = "layers.xml";
    /**
     * Filled once by the constructor; if parsing fails partway, the layers built before the
     * failure stay here even though _loadSuc is false.
     */
    private List<Layers> _layerList = new ArrayList<>();
    private boolean _loadSuc = false;

    public ProjectInitializer(Context context) {
        _readLayersConfig(context, CONFIG_FILE);
    }

    public boolean isLoadSuc() {
        return _loadSuc;
    }

    /**
     * Inserts in list order and stops at the first exception, returning false; layers already
     * inserted before that point stay in the project.
     */
    public boolean initLayers(Project project) {
        try {
            for (Layers layer : _layerList) {
                project.insertLayer(layer);
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean updateLayers(Project project) {
        try {
            for (Layers layer : _layerList) {
                boolean exist = true;
                // A layer counts as existing unless queryLayerByName throws; the returned value is
                // ignored.
                try {
                    project.queryLayerByName(layer.JCName);
                } catch (Exception ex) {
                    exist = false;
                }
                LogManager.amLog("Layer:" + layer.JCName + ", exist:" + exist);
                // An exception from insertLayer escapes to the outer catch, which ends the loop
                // and returns false with earlier inserts kept.
                if (!exist) {
                    project.insertLayer(layer);
                }
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private void _readLayersConfig(Context context, String configFile) {
        InputStream isConfig = null;
        AssetManager am = context.getAssets();
        try {
            isConfig = am.open(configFile);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(isConfig);

            // Every node found for the layer tag under the root element becomes one Layers row, in
            // document order.
            NodeList layers = DomTool.getNodeList(doc.getDocumentElement(), ITEM_LAYER);
            _loadLayers(layers);
            // Reached only after every layer element has been converted, so any exception above
            // leaves the flag false.
            _loadSuc = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            _loadSuc = false;
        } finally {
            if (isConfig != null) {
                try {
                    isConfig.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A failure to close the stream also marks the load as failed, even when
                    // parsing had finished.
                    _loadSuc = false;
                }
            }
        }
    }

    private void _loadLayers(NodeList layers) throws JSONException {
        final int length = layers.getLength();
        for (int i = 0; i < length; ++i) {
            Element layerNode = (Element) layers.item(i);
            Layers layer = _makeLayer(layerNode);
            _layerList.add(layer);
        }
    }

    private Layers _makeLayer(Element layer) throws JSONException {
        JSONObject fieldsJSON = new JSONObject();
        // The last argument is the fallback handed to DomTool: -1 for id and class, 0 for argb and
        // size.
        int id = DomTool.getFirstElementInt(layer, ITEM_ID, -1);
        int classId = DomTool.getFirstElementInt(layer, ITEM_CLASS, -1);
        String name = DomTool.getFirstElementValue(layer, ITEM_NAME);
        String geotype = DomTool.getFirstElementValue(layer, ITEM_GEOTYPE);
        String symbol = DomTool.getFirstElementValue(layer, ITEM_SYMBOL);
        String format = DomTool.getFirstElementValue(layer, ITEM_FORMAT);
        long argb = DomTool.getFirstElementHex(layer, ITEM_ARGB, 0L);
        int size = DomTool.getFirstElementInt(layer, ITEM_SIZE, 0);
        Element attrs = DomTool.getFirstElement(layer, ITEM_ATTRIBUTE);
        NodeList itemList = DomTool.getNodeList(attrs, ITEM_ITEM);
        final int length = itemList.getLength();
        // Each attribute item adds a name-to-type pair, so items width of type int and label of
        // type string give a JSON object mapping width to int and label to string; a repeated name
        // keeps only the later type.
        for (int i = 0; i < length; ++i) {
            Element item = (Element) itemList.item(i);
            String attrName = DomTool.getFirstElementValue(item, KEY_NAME);
            String attrType = DomTool.getFirstElementValue(item, KEY_TYPE);
            fieldsJSON.put(attrName, attrType);
        }
        String fieldsStr = fieldsJSON.toString();
        Layers layerItem = new Layers();
        layerItem.JC_Id = id;
        layerItem.JCLayerClassId = classId;
        layerItem.JCName = name;
        layerItem.JCGeoType = geotype;
        layerItem.JCSymbolStyle = symbol;
        // Stored only as text; a Layers built with the no-argument constructor never parses it, so
        // its getFields() stays null.
        layerItem.JCFields = fieldsStr;
        layerItem.JCARGB = argb;
        layerItem.JCSize = size;
        layerItem.JCFormat = format;
        return layerItem;
    }
    
    // config attrs and vlaues
    private static final String KEY_NAME = "name";
    private static final String KEY_TYPE = "type";
    // items in attribute
    private static final String ITEM_ITEM = "item";
    private static final String ITEM_ATTRIBUTE = "attribute";
    // items in layer
    private static final String ITEM_ARGB = "argb";
    private static final String ITEM_SIZE = "size";
    private static final String ITEM_FORMAT = "format";
    private static final String ITEM_LAYER = "layer";
    private static final String ITEM_ID = "id";
    private static final String ITEM_CLASS = "class";
    /**
     * Shares the value name with KEY_NAME, but is looked up in layer elements rather than in
     * attribute items.
     */
    private static final String ITEM_NAME = "name";
    private static final String ITEM_GEOTYPE = "geotype";
    private static final String ITEM_SYMBOL = "symbol";
}
