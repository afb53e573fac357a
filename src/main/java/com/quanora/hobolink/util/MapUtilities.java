/*
 * Builds JavaScript source text for an OpenLayers map page. One method emits statements that load
 * a user map's KML from /UserMapServlet into a vector layer and add an empty image layer above it.
 * The other emits a loop that draws the map's image over rotated KML features. The two snippets
 * are tied only by the numeric suffix on their variable names. They also expect the surrounding
 * page script to define map, extent and groundOverlayStyle.
 */
package com.quanora.hobolink.util;

/**
 * A set of convenience methods that generate Javascript snippets for map overlays.
 *
 */
    
    

public class MapUtilities {

    /**
     * Private, so the class is used only through its static methods and no instance is ever made.
     */
    private MapUtilities() {
    }
    
    
    
    /**
     * Generate the Javascript snippet necessary to overlay a KML onto a Map.
     * 
     * @param userId id of the user owning the map
     * @param userMapId id of the user map
     * @param kmlCounter suffix used for the generated Javascript variable names
     * @return the Javascript snippet necessary to overlay a KML onto a Map.
     */
    public static String composeKmlEntry(int userId, int userMapId, int kmlCounter) {
        String kmlEntry = "";
    	
        // userId, userMapId and kmlCounter are ints, so the URL query and the variable names
        // receive only digits and possibly a minus sign. With kmlCounter 2, the text declares
        // kmlUrl2, groundOverlay2 and imageLayer2. The renderer list puts Canvas first only when
        // the page's query string contains 'Canvas'; otherwise SVG leads. The KML format keeps
        // attributes but drops styles, so groundOverlayStyle decides the look. The image layer is
        // added after the KML layer, which stacks it above.
        kmlEntry += "            // KML layer\n" +
                    "            var kmlUrl" + kmlCounter + " = \"/UserMapServlet?u=" + userId +
                            "&m=" + userMapId + "&t=kml\";\n" +
                    "            var groundOverlay" + kmlCounter + " = new OpenLayers.Layer.Vector(\"KML2\", {\n" +
                    "                style: groundOverlayStyle,\n" +
                    "                renderers: location.search.indexOf('Canvas') >= 0 ? ['Canvas', 'SVG', 'VML'] : ['SVG', 'VML', 'Canvas'],\n" +
                    "                projection: map.displayProjection,\n" +
                    "                strategies: [new OpenLayers.Strategy.Fixed()],\n" +
                    "                protocol: new OpenLayers.Protocol.HTTP({\n" +
                    "                    url: kmlUrl" + kmlCounter + ",\n" +
                    "                    format: new OpenLayers.Format.KML({\n" +
                    "                        maxDepth: 1,\n" +
                    "                        baseUrl: kmlUrl" + kmlCounter + ",\n" +
                    "                        extractStyles: false,\n" +
                    "                        extractAttributes: true\n" +
                    "                    })\n" +
                    "                })\n" +
                    "            });\n" +
                    "            map.addLayer(groundOverlay" + kmlCounter + ");\n" +
                    "            // Image layer that will sit on top of and mimic KML layer\n" +
                    "            var imageLayer" + kmlCounter + " = new OpenLayers.Layer.Vector(\n" +
                    "               \"groundOverlayImage\",\n" +
                    "                { projection: map.displayProjection }\n" +
                    "            );\n" +
                    "            map.addLayer(imageLayer" + kmlCounter + ");\n";
        
        // The text has no script tags, so it must be placed inside an existing script block.
        return kmlEntry;
    }

    
    
    
    /**
     * Generate the Javascript snippet necessary to handle location changes for the kml overlay.
     * 
     * @param userId id of the user owning the map
     * @param userMapId id of the user map
     * @param moveEndCounter suffix of the Javascript variable names to reference
     * @return the Javascript snippet necessary to handle location changes for the kml overlay.
     */
    public static String composeMoveEndEntry(int userId, int userMapId, int moveEndCounter) {
        // moveEndCounter must equal the kmlCounter of a KML snippet that has already run, because
        // this loop reads groundOverlayN.features and writes to imageLayerN without declaring
        // them. The first branch runs while rotationApplied is undefined. It stores the unrotated
        // width and height before rotating the feature itself, then sets rotationApplied to 1.
        // Later runs take the else branch and size the image from those stored values, since the
        // rotated geometry's bounds no longer match the image.
        String moveEndEntry = "";
        
        // Each feature that meets extent and has a rotation goes through the same steps. The code
        // clears imageLayerN, places one point at the feature's centroid styled with the servlet's
        // image (t=image), and sizes it in pixels as map-unit size divided by resolution. It then
        // rotates the point and hides the feature by zeroing its opacity. Example: bounds of 5000
        // by 3000 units at a resolution of 25 units per pixel give a 200 by 120 pixel graphic.
        // Because every match clears the layer first, the layer ends up holding one point, for the
        // last match.
        moveEndEntry += "                for (var i = 0, l = groundOverlay" + moveEndCounter + ".features.length; i < l; i++) {\n" +
                        "                    var feature = groundOverlay" + moveEndCounter + ".features[i];\n" +
                        "                    if (extent.intersectsBounds(feature.geometry.getBounds())) {\n" +
                        "                        if (feature.geometry.rotation !== undefined) {\n" +
                        "                            if (feature.geometry.rotationApplied == undefined) {\n" +
                        "                                imageLayer" + moveEndCounter + ".destroyFeatures();\n" +
                        "                                var newPoint = new OpenLayers.Geometry.Point(feature.geometry.getCentroid().x, feature.geometry.getCentroid().y);\n" +
                        "                                var pointFeature = new OpenLayers.Feature.Vector(newPoint);\n" +
                        "                                imageLayer" + moveEndCounter + ".addFeatures([pointFeature]);\n" +
                        "                                pointFeature.style = new OpenLayers.StyleMap();\n" + 
                        "                                pointFeature.style.externalGraphic = '/UserMapServlet?u=" + userId + "&m=" + userMapId + "&t=image';\n" +
                        "                                pointFeature.style.fillOpacity = 0.80;\n" +
                        "                                var resolution = map.getResolution();\n" +
                        "                                var bound = feature.geometry.getBounds();\n" +
                        "                                var width = bound.getWidth() / resolution;\n" +
                        "                                var height = bound.getHeight() / resolution;\n" +
                        "                                feature.geometry.originalWidth = bound.getWidth();\n" +
                        "                                feature.geometry.originalHeight = bound.getHeight();\n" +
                        "                                pointFeature.style.graphicWidth = width;\n" +
                        "                                pointFeature.style.graphicHeight = height;\n" +
                        "                                pointFeature.geometry.rotate(feature.geometry.rotation, pointFeature.geometry.getCentroid());\n" +
                        "                                pointFeature.style.rotation = -(feature.geometry.rotation);\n" + // OL uses the oposite rotation direction from KML
                        "                                pointFeature.layer.drawFeature(pointFeature);\n" +
                        "                                feature.geometry.rotationApplied = 1;\n" +
                        "                                feature.style = new OpenLayers.StyleMap();\n" +
                        "                                feature.style.strokeOpacity = 0;\n" +
                        "                                feature.style.fillOpacity = 0;\n" +
                        "                                feature.geometry.rotate(feature.geometry.rotation, feature.geometry.getCentroid());\n" +
                        "                                feature.layer.drawFeature(feature);\n" +
                        "                            } else {\n" +
                        "                                imageLayer" + moveEndCounter + ".destroyFeatures();\n" +
                        "                                var newPoint = new OpenLayers.Geometry.Point(feature.geometry.getCentroid().x, feature.geometry.getCentroid().y);\n" +
                        "                                var pointFeature = new OpenLayers.Feature.Vector(newPoint);\n" +
                        "                                imageLayer" + moveEndCounter + ".addFeatures([pointFeature]);\n" +
                        "                                pointFeature.style = new OpenLayers.StyleMap();\n" + 
                        "                                pointFeature.style.externalGraphic = '/UserMapServlet?u=" + userId + "&m=" + userMapId + "&t=image';\n" +
                        "                                pointFeature.style.fillOpacity = 0.80;\n" +
                        "                                var resolution = map.getResolution();\n" +
                        "                                var width = feature.geometry.originalWidth / resolution;\n" +
                        "                                var height = feature.geometry.originalHeight / resolution;\n" +
                        "                                pointFeature.style.graphicWidth = width;\n" +
                        "                                pointFeature.style.graphicHeight = height;\n" +
                        "                                pointFeature.geometry.rotate(feature.geometry.rotation, pointFeature.geometry.getCentroid());\n" +
                        "                                pointFeature.style.rotation = -(feature.geometry.rotation);\n" + // OL uses the oposite rotation direction from KML
                        "                                pointFeature.layer.drawFeature(pointFeature);\n" +
                        "                                feature.style = new OpenLayers.StyleMap();\n" +
                        "                                feature.style.strokeOpacity = 0;\n" +
                        "                                feature.style.fillOpacity = 0;\n" +
                        "                                feature.layer.drawFeature(feature);\n" +
                        "                            }\n" +
                        "                        }\n" +
                        "                    }\n" +
                        "                }\n";
        
        // Like composeKmlEntry, this returns bare statements. The loop also needs a variable named
        // extent in scope where it is inserted.
        return moveEndEntry;
    }
}
