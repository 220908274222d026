/*
 * Builds one routing graph for a multi-floor building and turns shortest paths through it into
 * per-floor route segments. Floors come from the building.xml asset: loadFirstFloor parses one
 * floor and has to run before loadOtherFloors, which reuses that floor and builds the rest in
 * document order. loadBuildingDigraph then gives each floor a run of node keys in _nodeArray,
 * sizes the graph to the node count and lets the floors add their edges. dijkstraSP searches that
 * graph by node index, and loadNavigateData or loadRouteData turn a found path back into keys,
 * floors and drawn segments.
 */
package com.velverio.mapdemo.em.datawrap;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.velverio.map.geometry.Point;
import com.velverio.map.geometry.graph.DirectedWeightedEdge;
import com.velverio.map.geometry.graph.IndexMinPQ;
import com.velverio.map.geometry.graph.Stack;
import com.velverio.map.geometry.graph.WeightedEdgeDigraph;
import com.velverio.map.utils.DomTool;
import com.velverio.map.utils.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Building implements IBuilding {
	private static final String CONFIG_FILE = "building.xml";
	private static final String ITEM_FLOOR = "floor";
	private static final String ITEM_NUM = "num";
	private static final String ITEM_NAME = "name";
	private static final String ITEM_URL = "url";
	
	private Context _context;
	private List<Floor> _floorList;	
	private boolean _loadSuc;
		
	/**
	 * SparseArray keeps keys sorted, so a node's index here is its vertex number in _floorGraph.
	 */
	private SparseArray<Point> _nodeArray; // digraph nodes
	/**
	 * Created in loadBuildingDigraph with one vertex per node in _nodeArray and not set before
	 * that, so edges can be added only after that call.
	 */
	private WeightedEdgeDigraph _floorGraph;
	/**
	 * Vertex count fixed by loadBuildingDigraph; dijkstraSP sizes its arrays and queue with it.
	 */
	private int _size;
	
	private boolean _loadDigraph;
	private Floor _firstFloor;
	
	private Point _nearestRoutePoint;
	
	/**
	 * Result of one dijkstraSP run, indexed by node index rather than key: _edgeTo[v] is the last
	 * edge on the shortest path to v and _distTo[v] its length, infinite when v can't be reached.
	 */
	public static class SearchResult {
		private DirectedWeightedEdge[] _edgeTo;
	    private double[] _distTo;
	    private int _start;

	    private SearchResult(DirectedWeightedEdge[] edgeTo, double[] distTo, int start) {
	        _edgeTo = edgeTo;
	        _distTo = distTo;
	        _start = start;
	    }
	    
	    public int start() {
	    	return _start;
	    }
	    public boolean hasPath(int end) {
	        return _distTo[end] < Double.POSITIVE_INFINITY;
	    }
	    public double distTo(int end) {
	        return _distTo[end];
	    }
		public Iterable<DirectedWeightedEdge> pathTo(int end) {
	    	if (!hasPath(end)) return null;
	        Stack<DirectedWeightedEdge> path = new Stack<DirectedWeightedEdge>();
	        // Walks back from end through each edge's from vertex until it reaches start, whose
	        // edgeTo entry stays null; edges are pushed end-first.
	        for (DirectedWeightedEdge e = _edgeTo[end]; e != null; e = _edgeTo[e.from()]) {
	            path.push(e);
	        }
	        return path;
	    }
		public Iterable<DirectedWeightedEdge> pathToInv(int end) {
	    	if (!hasPath(end)) return null;
	        List<DirectedWeightedEdge> path = new ArrayList<DirectedWeightedEdge>();
	        // Same walk, but the list keeps end-first order, from the edge entering end back to
	        // the edge leaving start.
	        for (DirectedWeightedEdge e = _edgeTo[end]; e != null; e = _edgeTo[e.from()]) {
	            path.add(e);
	        }
	        return path;
	    }
	}
	
	public static class RouteNode {
		public final int floorNum;
		public final Point pos;
		
		RouteNode(int floorNum, Point pos) {
			this.floorNum = floorNum;
			this.pos = pos;
		}
	}
	
	public Building(Context context) {
		// Each single list call is synchronized by the wrapper; the for-each loops in this class
		// take no lock on the list.
		_floorList = Collections.synchronizedList(new ArrayList<Floor>());
		_nodeArray = new SparseArray<Point>();
		_loadSuc = false;
		_loadDigraph = false;
		_nearestRoutePoint = null;
		_context = context;
	}
	
	@Override
	public void addDigraphNode(int key, Point p) {
		_nodeArray.put(key, p);		
	}

	@Override
	public void connectDigraphNode(int from, int to, double weight) {
		// Graph vertices are SparseArray indices, so both keys are translated first; indexOfKey
		// gives a negative number for a key that was never added.
		int index1 = _nodeArray.indexOfKey(from);		
		int index2 = _nodeArray.indexOfKey(to);
		DirectedWeightedEdge e = new DirectedWeightedEdge(index1, index2, weight);
		_floorGraph.addEdge(e);
	}

	@Override
	public void connectStairway(int floor, Stairway stairway) {
		Floor src = getFloor(floor);		
		// The stairway joins the graph at the node nearest its position on the source floor, and
		// at the node nearest the same-numbered stairway on each linked floor.
		int srcKey = src.getNearKey(stairway.x, stairway.y);

		double scale = src.getScale();
		for (StairLink sl : stairway.links) {
			// find target floor digraph.
			Floor dest = getFloor(sl.floor);
			Stairway destSt = dest.getStairway(stairway.num);
			int destKey = dest.getNearKey(destSt.x, destSt.y);

			// One directed edge per link, with the weight divided by the source floor's scale: a
			// weight of 30 at scale 2 becomes an edge of 15.
			this.connectDigraphNode(srcKey, destKey, sl.weight / scale);	
		}
	}

	@Override
	public Point getDigraphNode(int key) {
		return _nodeArray.get(key);
	}

	@Override
	public int getFloorDigraphStart(int floorNum) {
		return getFloor(floorNum).getGraphStart();
	}
	
	public void setNearestRoutePoint(Point nearestPoint) {
		_nearestRoutePoint = nearestPoint;
	}
	public Point getNearestRoutePoint() {
		return _nearestRoutePoint;
	}
	
	/**
	 * Every floor whose profile id equals floorId is handled, not only the first match; the other
	 * per-id methods below work the same way.
	 */
	public void addTreasureMarkers(long floorId, List<Point> tml, Bitmap markerIcon) {
		for (Floor f:_floorList) {
			if (f.getFloorProfile().getId() == floorId) {
				f.addTreasureMarkers(tml, markerIcon);
			}
		}
	}
	public void addTreasureAreas(long floorId, List<TreasureArea> tal) {
		for (Floor f:_floorList) {
			if (f.getFloorProfile().getId() == floorId) {
				f.addTreasureAreas(tal);
			}
		}
	}
	public void cleanTreasureMarkers(long floorId) {
		for (Floor f:_floorList) {
			if (f.getFloorProfile().getId() == floorId) {
				f.cleanTreasureMarkers();
			}
		}
	}
	public void cleanAllTreasureMarkers() {
		for (Floor f:_floorList) {
			f.cleanTreasureMarkers();
		}
	}	
	public void cleanTreasureAreas(long floorId) {
		for (Floor f:_floorList) {
			if (f.getFloorProfile().getId() == floorId) {
				f.cleanTreasureAreas();
			}
		}
	}	
	public void cleanAllTreasureAreas() {
		for (Floor f:_floorList) {			
			f.cleanTreasureAreas();
		}
	}	
	
	public int getDigraphSize() {		
		return _nodeArray.size();
	}
	
	public boolean loadBuildingDigraph() 
		throws IllegalAccessException, IllegalArgumentException {
		// wrap all floor network into one building graph network.
		int startKey = 0;
		
		// Clearing first lets a repeated load rebuild the keys from 0 instead of adding to the old
		// ones.
		_nodeArray.clear();
		for (Floor f : _floorList) {
			// Each floor takes keys from startKey and returns the next free key, so floors get
			// consecutive, non-overlapping key ranges in list order.
			startKey = f.addGraphNodes(startKey);			
		}
		_size = _nodeArray.size();
		_floorGraph = new WeightedEdgeDigraph(_size);					
				
		// Edges are added only once every floor's nodes are in _nodeArray and the graph exists,
		// since connectDigraphNode and connectStairway need both.
		for (Floor f : _floorList) {
			f.calcConnectivity();
		}
		_loadDigraph = true;
		return _loadDigraph;
	}
	
	public void loadOtherFloors() {		
		_readBuildingConfig(CONFIG_FILE);		
	}
	
	/**
	 * Takes the floorNum-th floor element in document order, counting from 1; unlike
	 * loadOtherFloors it passes parse and IO errors to the caller, while the finally block closes
	 * the stream either way.
	 */
	public Floor loadFirstFloor(int floorNum) 
		throws IOException, ParserConfigurationException, SAXException {
		
		InputStream isConfig =null;		
		AssetManager assets = _context.getAssets();	
		try {
			isConfig = assets.open(CONFIG_FILE);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(isConfig);
			
			NodeList floors = DomTool.getNodeList(doc.getDocumentElement(), ITEM_FLOOR);		
			Element floorNode = (Element)floors.item(floorNum-1);
			_firstFloor = _makeFloor(floorNode);	
			return _firstFloor;
		} finally {
			   if (isConfig != null) isConfig.close();
		}
	}
	
	public boolean isLoadSuc() {
		return _loadSuc;
	}
	
	public boolean isLoadDigraph() {
		return _loadDigraph;
	}
	
	public Floor getFloor(int num) {
		// Floor n sits at index n-1, which holds because _loadFloors keeps document order and puts
		// _firstFloor back at its own position.
		return _floorList.get(num-1);
	}
	public Floor getFloorByIndex(int index) {
		return _floorList.get(index);
	}
	
	public int getFloorCount() {
		return _floorList.size();
	}
	
	public int getFloorNumFromDigraphKey(int key) {		
		for (Floor f : _floorList) {
			int start = f.getGraphStart();
			int keyCount = f.getGraphKeyCount();
			// The start is inclusive and the end exclusive. With start 10 and count 5, keys 10 to
			// 14 match, while key 15 belongs to the next floor.
			if (start <= key && key < start + keyCount) {
				return f.floorNum;
			}
		}		
		// -1 when no floor's key range holds the key.
		return -1;
	}
		
	public int getKeyFromIndex(int index) {		
		// Index and key convert through _nodeArray's sorted order: with keys 0 to 9 index 3 is key
		// 3, but the two differ once keys have gaps.
		return _nodeArray.keyAt(index);		
	}
	public int getIndexFromKey(int key) {
		return _nodeArray.indexOfKey(key);	
	}

	/**
	 * Clears every floor's segments, then walks pathList in order using each edge's from node,
	 * extending the open segment while the floor stays the same. Returns a copy of the first
	 * usable from node, or null when no edge falls in a known floor range.
	 */
	public Point loadNavigateData(int startKey, int endKey, Iterable<DirectedWeightedEdge> pathList) {
		for (Floor f : _floorList) {
			f.cleanSeg();
		}
		
		Point startPoint = getDigraphNode(startKey);
		Point endPoint = getDigraphNode(endKey);
		RouteSeg routeSeg = new RouteSeg(startPoint.getX(), startPoint.getY(), "");
		Point nearestPoint = null;
		// 0 means no floor seen yet; real floors start at 1, since getFloor subtracts 1.
		int lastFloor = 0;
		for (DirectedWeightedEdge e : pathList) {
			int key = getKeyFromIndex(e.from());
			int pathFloor = getFloorNumFromDigraphKey(key);
			// From nodes outside every floor's key range are skipped.
			if (-1 == pathFloor) continue;
			Point p = getDigraphNode(key);
			
			LogManager.amLog("*** path floor:"+pathFloor);
			if (nearestPoint == null) {
				nearestPoint = new Point(p.getX(), p.getY());
			}
			
			// On a floor change the open segment ends with an up or down label, chosen by
			// comparing the floor numbers, plus the new floor number; it goes to the floor it was
			// drawn on and a new segment starts at the first node on the new floor. From nodes on
			// floors 1, 1, 2 give a floor 1 segment labelled for going up to 2 and a floor 2
			// segment ending at the destination.
			if (lastFloor != pathFloor) {
				if (lastFloor != 0) {
					String direct = "";
					if (pathFloor > lastFloor) {
						direct = "向上前往";
					} else {
						direct = "向下前往";
					}
					routeSeg.setEnd(direct+pathFloor+"楼");
					getFloor(lastFloor).addSeg(routeSeg);
					routeSeg = new RouteSeg(p.getX(), p.getY(), "");
				}
			} else {
				routeSeg.lineTo(p.getX(), p.getY());
			} 
			lastFloor = pathFloor;
		}
		// The last leg goes to the end node on the last floor seen. A path without edges (start
		// and end on one node) stays on the end node's floor.
		if (0 == lastFloor) {
			lastFloor = getFloorNumFromDigraphKey(endKey);
		}
		// The end node closes the last segment, whose label marks the destination.
		routeSeg.lineTo(endPoint.getX(), endPoint.getY());
		routeSeg.setEnd("目的地");
		getFloor(lastFloor).addSeg(routeSeg);	
		
		for (Floor f : _floorList) {
			LogManager.amLog("Floor:"+ f.floorNum+", seg count:"+f.getSegList().size());
		}
		return nearestPoint;
	}
	/**
	 * Same per-floor segment building as loadNavigateData, but it reads each edge's to node,
	 * labels both start and end, skips no unknown floors and returns nothing.
	 */
	public void loadRouteData(int startKey, int endKey, Iterable<DirectedWeightedEdge> pathList) {
		for (Floor f : _floorList) {
			f.cleanSeg();
		}
		
		Point startPoint = getDigraphNode(startKey);
		Point endPoint = getDigraphNode(endKey);
		RouteSeg routeSeg = new RouteSeg(startPoint.getX(), startPoint.getY(), "起点");
		int lastFloor = 0;
		for (DirectedWeightedEdge e : pathList) {
			int key = getKeyFromIndex(e.to());
			int pathFloor = getFloorNumFromDigraphKey(key);
			Point p = getDigraphNode(key);
			if (lastFloor != pathFloor) {
				if (lastFloor != 0) {
					String direct = "";
					if (pathFloor > lastFloor) {
						direct = "向上前往";
					} else {
						direct = "向下前往";
					}
					routeSeg.setEnd(direct+pathFloor+"楼");
					getFloor(lastFloor).addSeg(routeSeg);
					routeSeg = new RouteSeg(p.getX(), p.getY(), "");
				}
			} else {
				routeSeg.lineTo(p.getX(), p.getY());
			} 
			lastFloor = pathFloor;
		}
		if (0 == lastFloor) {
			lastFloor = getFloorNumFromDigraphKey(endKey);
		}
		routeSeg.lineTo(endPoint.getX(), endPoint.getY());
		routeSeg.setEnd("终点");
		getFloor(lastFloor).addSeg(routeSeg);		
	}
	
	/**
	 * Dijkstra over _floorGraph: start is a node index, each vertex leaves the priority queue in
	 * order of distance and its outgoing edges are relaxed. loadBuildingDigraph has to run first,
	 * since it sets _size and creates the graph.
	 */
	public SearchResult dijkstraSP(int start) {
        DirectedWeightedEdge[] edgeTo = new DirectedWeightedEdge[_size];
        double[] distTo = new double[_size];
        IndexMinPQ<Double> pq = new IndexMinPQ<Double>(_size);

        // initialize
        for (int v = 0; v < _size; v++) {
            distTo[v] = Double.POSITIVE_INFINITY;
        }
        distTo[start] = 0.0;

        // relax vertices in order of distance from start
        pq.insert(start, 0.0);
        while (!pq.isEmpty()) {
            _relax(edgeTo, distTo, pq, pq.delMin());
        }
        
        SearchResult ret = new SearchResult(edgeTo, distTo, start);
        return ret;
    }     

    // relax vertex v and put other endpoints on pq
    private void _relax(DirectedWeightedEdge[] edgeTo, double[] distTo, IndexMinPQ<Double> pq, int v) {
        for (DirectedWeightedEdge e : _floorGraph.adj(v)) {
            int w = e.to();
            // Only a strictly shorter path replaces the best known one: distTo[v] 4 plus weight 3
            // gives 7, which beats an infinite or larger distTo[w] but not an equal 7. w is then
            // queued, or its queued key is lowered.
            if (distTo[w] > distTo[v] + e.weight()) {
                distTo[w] = distTo[v] + e.weight();
                edgeTo[w] = e;
                if (pq.contains(w)) pq.change(w, distTo[w]);
                else                pq.insert(w, distTo[w]);
            }
        }
    }
    

	/*-----[ Private Methods ]-----*/
	private void _readBuildingConfig(String configFile) {		
		InputStream isConfig =null;
		AssetManager am = _context.getAssets();
		
		try {
			// Any failure while opening, parsing or building floors is caught here and only clears
			// _loadSuc; a failed close clears it too.
			isConfig = am.open(configFile);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder;
		
			builder = factory.newDocumentBuilder();
			Document doc = builder.parse(isConfig);
			
			NodeList floors = DomTool.getNodeList(doc.getDocumentElement(), ITEM_FLOOR);
			_loadFloors(floors);
			_loadSuc = true;
			
		} catch (Exception e) {
			e.printStackTrace();
			_loadSuc = false;
		} finally {
			try {
				if (isConfig != null) isConfig.close();
			} catch (Exception e) {
				e.printStackTrace();
				_loadSuc = false;
			}
		}
	}

	private void _loadFloors(NodeList floors) {
		int length = floors.getLength();		
		for (int i=0; i<length; i++) {
			// _firstFloor is reused at its own position rather than parsed again, so
			// loadFirstFloor must have run first.
			if (_firstFloor.floorNum-1 == i) {
				_floorList.add(_firstFloor);
				continue;
			}
			
			Element floorNode = (Element)floors.item(i);
			Floor floor = _makeFloor(floorNode);
			_floorList.add(floor);
		}
	}
	
	private Floor _makeFloor(Element floor) {
		int num = DomTool.getFirstElementInt(floor, ITEM_NUM, -1);
		String name = DomTool.getFirstElementValue(floor, ITEM_NAME);
		String url = DomTool.getFirstElementValue(floor, ITEM_URL);
		
		return new Floor(_context, this, name, num, url);
	}
}
