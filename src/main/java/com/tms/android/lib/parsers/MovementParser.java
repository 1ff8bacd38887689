/*
 * Turns a movement XML response into RowMovement rows whose child map holds their stops and,
 * depending on the query type, tractors, trailers, orders, users, drivers and payee. The
 * constructor picks the root layout from the query type, and parseDataSet registers android.sax
 * listeners and runs one pass over the document. Listeners fill single reused rows when an element
 * starts and store clones when it ends. In a detail query, a child's data comes from handing the
 * whole document to another parser when that child's element closes. Stop notes are gathered
 * during the pass and attached to their stops afterwards.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowDriver;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowPayee;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.RowTractor;
import com.tms.android.lib.models.RowTrailer;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class MovementParser implements XmlParseable{

	RootElement root;
	int queryType;
	
	public static final int MOVEMENT_LIST = 0;
	public static final int MOVEMENT_DETAIL = 1;
	public static final int ORDER_DETAIL = 2;
	public static final int LOAD_LIST = 3;
	
	Element movementNode;	
	
	/**
	 * List queries expect movement elements under a list root. A detail query expects the movement
	 * to be the root itself, and an order detail expects movements inside an orders root.
	 */
	public MovementParser(int queryType){
		this.queryType = queryType;  
	
		switch (queryType){		
			case MOVEMENT_LIST:
			case LOAD_LIST:
				root = new RootElement("list");
				movementNode = root.getChild("movement");
				break;
			case MOVEMENT_DETAIL:
				root = new RootElement("movement");
				movementNode = root;
				break;
			case ORDER_DETAIL:
				root = new RootElement("orders");
				movementNode = root.getChild("movement");
				break;				
		}
	}
	
	@Override
	public List<RowMovement> parseDataSet(final String xml) {
		
		// These rows are reused for every element of their kind and only clones are stored, so
		// each start listener must clear its row before filling it.
		final RowMovement movement = new RowMovement();
		final List<RowMovement> movements = new ArrayList<>();
		
		final RowStop stop = new RowStop();
		final List<RowStop> stops = new ArrayList<>();
		
		final List<TableRow> stopNotes = new ArrayList<>();
		
		// Handles are taken for every child even when this query type registers no listener on
		// them, and android.sax ignores elements without listeners.
		Element stopNode = movementNode.getChild("stop");
		Element userNode = movementNode.getChild("users");
		Element driverNode = movementNode.getChild("driver");
		Element tractorNode = movementNode.getChild("tractor");
		
		final RowTractor tractor = new RowTractor();
		final List<RowTractor> tractors = new ArrayList<>();
		
		Element trailerNode = movementNode.getChild("trailer");
		
		final RowTrailer trailer = new RowTrailer();
		final List<RowTrailer> trailers = new ArrayList<>();
		
		Element carrierNode = movementNode.getChild("payee");
		Element orderNode = movementNode.getChild("orders");
		
		final RowOrders order = new RowOrders();
		final List<RowOrders> orders = new ArrayList<>();
		
		Element stopNoteNode = stopNode.getChild("stop_note");
				
				
		// Clearing the per-movement lists here keeps one movement's stops, tractors, trailers and
		// orders from carrying over into the next.
		movementNode.setStartElementListener(new StartElementListener() {@Override
		public void start(Attributes attributes) {	
			tractors.clear();
			trailers.clear();
			orders.clear();
			stops.clear();
			movement.clear();
			for(int i=0; i<attributes.getLength(); i++){
				movement.put(attributes.getQName(i), attributes.getValue(i));
			}
		}});
				
		movementNode.setEndElementListener(new EndElementListener() {@Override
		public void end() {
				// TableRow.clone copies only the entries of the child map, so each list is copied
				// here. Without the copies, the clone would share the live lists that the next
				// movement start clears.
				if(queryType == LOAD_LIST) {
					movement.getChildRows().put("tractor", new ArrayList<>(tractors));
					movement.getChildRows().put("trailers", new ArrayList<>(trailers));
					movement.getChildRows().put("orders", new ArrayList<>(orders));
				}
				movement.getChildRows().put("stops", new ArrayList<>(stops));
				movements.add((RowMovement)movement.clone());
			}
		});
		
		stopNode.setStartElementListener(new StartElementListener() {@Override 
		public void start(Attributes attributes) {	
			stop.clear();
			for(int i=0; i<attributes.getLength(); i++){
				stop.put(attributes.getQName(i), attributes.getValue(i));			
			}
		}});
		
		stopNode.setEndElementListener(new EndElementListener() {@Override
		public void end() {			
				stops.add((RowStop)stop.clone());						
			}
		});
		
		// For a load list, tractor, trailer and order rows are read straight from their
		// attributes; a detail query gives these elements different end listeners below.
		if(queryType == LOAD_LIST) {
			tractorNode.setStartElementListener(new StartElementListener(){@Override
			public void start(Attributes attributes) {				
				tractor.clear();
				for(int i=0; i<attributes.getLength(); i++){
					tractor.put(attributes.getQName(i), attributes.getValue(i));
				}
			}});
			
			
			tractorNode.setEndElementListener(new EndElementListener() {@Override
			public void end() {				
					tractors.add((RowTractor)tractor.clone());
				}
			});
			
			trailerNode.setStartElementListener(new StartElementListener(){@Override
			public void start(Attributes attributes){
				trailer.clear();
				for(int i=0; i<attributes.getLength(); i++){
					trailer.put(attributes.getQName(i), attributes.getValue(i));
				}
			}});
			
			trailerNode.setEndElementListener(new EndElementListener(){@Override
			public void end() {
					trailers.add((RowTrailer)trailer.clone());
				}
			});
	
			orderNode.setStartElementListener(new StartElementListener(){@Override
			public void start(Attributes attributes) {				
				order.clear();
				for(int i=0; i<attributes.getLength(); i++){
					order.put(attributes.getQName(i), attributes.getValue(i));
				}
			}});
			
	
			orderNode.setEndElementListener(new EndElementListener() {@Override
			public void end() {
					orders.add((RowOrders)order.clone());
				}
			});
		}
		
		// A stop_note lies inside a stop, so stop still holds the open stop's attributes here and
		// its id selects the notes. The whole document is parsed again at the end of every
		// stop_note and the results are appended, so the same note can be collected more than
		// once.
		stopNoteNode.setEndElementListener(new EndElementListener(){@Override
		public void end(){			
				StopNoteParser snParser = new StopNoteParser(StopNoteParser.MOVEMENT_DETAIL);
				List<TableRow> stopNotesFound = snParser.parseDataSet(xml, stop.getString("id"));
	
				for(TableRow noteFound : stopNotesFound){
					stopNotes.add(noteFound);
				}
			}
		});
		
		// In a detail query, each child element's end parses the entire document again with a
		// dedicated parser and replaces the map entry. Tractor and carrier keep only the first
		// row, the others keep the whole list, and nothing is stored when the result is empty.
		// These listeners run before the movement's own end listener, so their entries are in
		// place when the movement is cloned.
		if(queryType == MovementParser.MOVEMENT_DETAIL){			
			userNode.setEndElementListener(new EndElementListener(){@Override
			public void end(){			
					UserParser uParser = new UserParser(UserParser.MOVEMENT_USERS);   //Get all users for movement
					List<RowUsers> users = uParser.parseDataSet(xml);
					if(users.size()>0)
						movement.getChildRows().put("users", users);					
				}
			});
			
			driverNode.setEndElementListener(new EndElementListener(){@Override
			public void end() {
					DriverParser dParser = new DriverParser(DriverParser.MOVEMENT_DRIVERS, "driver");
					List<RowDriver> drivers = dParser.parseDataSet(xml);
					if(drivers.size()>0)
						movement.getChildRows().put("drivers", drivers);
				}
			});
			
			tractorNode.setEndElementListener(new EndElementListener() {@Override
			public void end() {
					TractorParser tParser = new TractorParser(TractorParser.MOVEMENT_TRACTOR);
					List<RowTractor> tractor = tParser.parseDataSet(xml);
					if(tractor.size()>0)
						movement.getChildRows().put("tractor", tractor.get(0));
				}
			});
			
			trailerNode.setEndElementListener(new EndElementListener(){@Override
			public void end() {
					TrailerParser tParser = new TrailerParser(TrailerParser.MOVEMENT_TRAILERS, "trailer");
					List<RowTrailer> trailers = tParser.parseDataSet(xml);
					if(trailers.size()>0)
						movement.getChildRows().put("trailers", trailers);
				}
			});
			
			carrierNode.setEndElementListener(new EndElementListener(){@Override
			public void end() {
					PayeeParser cParser = new PayeeParser(PayeeParser.MOVEMENT_PAYEE);
					List<RowPayee> carrier = cParser.parseDataSet(xml);
					if(carrier.size()>0)
						movement.getChildRows().put("carrier", carrier.get(0));
				}
			});
			
			orderNode.setEndElementListener(new EndElementListener(){@Override
			public void end() {
					OrderParser parser = new OrderParser(OrderParser.MOVEMENT_ORDERS);
					List<RowOrders> orders = parser.parseDataSet(xml);
					if(orders.size()>0)
						movement.getChildRows().put("orders", orders);
				}
			});
		}
			
		// A parse failure is only printed, and the movements completed before it are still
		// returned with their notes.
		try {
			Xml.parse(xml,root.getContentHandler());
		} catch (Exception ex){
			ex.printStackTrace();
		}
		
		// Each movement's stop list holds the stop objects themselves, so notes attached here
		// reach the stops of every movement.
		for(RowMovement eachMovement : movements){
			for(int i = 0; i < eachMovement.getStops().size(); i++){
				RowStop thisStop = eachMovement.getStops().get(i);
				List<TableRow> foundNotes = findNotesForStopID(stopNotes, thisStop.getString("id"));
				if(foundNotes.size() > 0)				
					thisStop.getChildRows().put("stopNotes", foundNotes);
			}
		}
		
		return movements;		
	}
	
	/**
	 * Returns clones of the notes whose stop_id equals stopID, keeping only the first note for
	 * each id. For example, collected notes with ids 7, 7 and 8 for stop 3, plus 9 for stop 4,
	 * give stop 3 two notes: 7 and 8. getString turns a missing field into an empty string, so
	 * these comparisons never receive null.
	 */
	private List<TableRow> findNotesForStopID(List<TableRow> allStopNotes, String stopID){

		ArrayList<TableRow> matchingNotes = new ArrayList<>();
		
		for(int i = 0; i < allStopNotes.size(); i++){
			if(allStopNotes.get(i).getString("stop_id").equals(stopID)){
				if (isNotYetInList(matchingNotes, allStopNotes.get(i))){
					matchingNotes.add((TableRow)allStopNotes.get(i).clone());
				}				
			}			
		}		
		return matchingNotes;
	}
	
	/**
	 * A linear scan by id, so removing duplicates costs time that grows with the square of a
	 * stop's note count.
	 */
	private boolean isNotYetInList (List<TableRow> stopNotes, TableRow note){
		boolean notYetInList = true;  //innocent until proven guilty
		for (TableRow row : stopNotes){
			if(row.getString("id").equals(note.getString("id")))
				return notYetInList = false;  //already in the list	
		}		
		return notYetInList;
	}
}
