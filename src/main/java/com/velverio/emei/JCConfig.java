/*
 * Loads app settings from the config.xml asset into SolutionConfig once. The asset is parsed into
 * a DOM, and each setting is read from the first element with its tag under the root. The values
 * then go to SolutionConfig.initSuc, setLatLon and setCityCode in that order. Any exception on the
 * way ends in SolutionConfig.initFailed instead, whether it comes from opening the asset, parsing
 * it, those calls or closing the stream.
 */
package com.velverio.emei;

import android.content.Context;
import android.content.res.AssetManager;

import com.velverio.map.solution.SolutionConfig;
import com.velverio.map.utils.DomTool;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JCConfig
{
    public static void initConfig(Context ctx)
    {
        InputStream isConfig = null;
        AssetManager am = ctx.getAssets();
        try
        {
            // The inner try/finally closes the stream before the outer catch runs, and a failure
            // in close is caught there too.
            try
            {
                isConfig = am.open("config.xml");
                
                DocumentBuilderFactory dbf = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(isConfig);
                Element docEle = doc.getDocumentElement();
                
                // 必须初始化，否则不能使用的项
                String name = DomTool
                        .getFirstElementValue(docEle, "name");
                String org = DomTool.getFirstElementValue(docEle,
                        "org");
                String ajax = DomTool.getFirstElementValue(docEle,
                        "ajax");
                String host = DomTool.getFirstElementValue(docEle,
                        "host");
                String beaconUUID = DomTool.getFirstElementValue(
                        docEle, "beaconUUID");
                String clientId = DomTool.getFirstElementValue(docEle,
                        "client_id");
                String clientSecret = DomTool.getFirstElementValue(
                        docEle, "client_secret");
                String cityCode = DomTool.getFirstElementValue(docEle,
                        "city_code");
                
                // 非必须初始化
                int port = DomTool.getFirstElementInt(docEle, "port",
                        6667);
                int debug = DomTool.getFirstElementInt(docEle, "debug",
                        0);
                double lat = DomTool.getFirstElementDouble(docEle, "lat",
                        0);
                double lon = DomTool.getFirstElementDouble(docEle, "lon",
                        0);
                
                // Debug mode is on only when the debug element holds exactly 1, so 0, 2 or the
                // fallback all give false. The eighth argument is always null here.
                SolutionConfig.initSuc(1 == debug, name, org, ajax, host,
                        port, beaconUUID, null, clientId, clientSecret);
                SolutionConfig.setLatLon(lat, lon);
                SolutionConfig.setCityCode(cityCode);
            }
            finally
            {
                if (isConfig != null)
                {
                    isConfig.close();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            SolutionConfig.initFailed();
        }
    }
}
