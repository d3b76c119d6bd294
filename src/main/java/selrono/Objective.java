/*
 * Records which single optimisation target is chosen for a task id, stored as one enum value plus
 * a direction flag. Each set_ method switches the target, and the matching is_ method reports it.
 * The default target is proc_area with task id 0.
 */
package selrono;

public class Objective {
	enum objective_type {proc_area, buff_area, ii, latency, makespan, energy};
	private int  task_id;
	private boolean bigger_better;
	private objective_type objective=objective_type.proc_area;
	
	public void set_task_id(int id)
	{
		task_id = id;
	}
	/**
	 * The constructor and every setter store false, so this returns false for each target.
	 */
	public boolean is_bigger_better()
	{
		return bigger_better;
	}
	
	public void set_makespan()
	{
		objective = objective_type.makespan;
		bigger_better = false;
	}
	
	public void set_proc_area()
	{
		objective = objective_type.proc_area;
		bigger_better = false;
	}
	
	public void set_buff_area()
	{
		objective = objective_type.buff_area;
		bigger_better = false;		
	}
	
	public void set_ii()
	{
		objective = objective_type.ii;
		bigger_better = false;
	}
	
	public void set_latency()
	{
		objective = objective_type.latency;
		bigger_better = false;
	}
	
	public void set_energy()
	{
		objective = objective_type.energy;
		bigger_better = false;	
	}
	public Objective()
	{
		bigger_better = false;
		task_id = 0;
	}
	
	/**
	 * Each is_ test compares against the current target, so exactly one of them is true at any
	 * time.
	 */
	public boolean is_proc_area()
	{
		if(objective == objective_type.proc_area)
			return true;
		return false;
	}
	
	public boolean is_buff_area()
	{
		if(objective == objective_type.buff_area)
			return true;
		return false;
	}
	
	public boolean is_ii()
	{
		if(objective == objective_type.ii)
			return true;
		return false;
	}
	
	public boolean is_latency()
	{
		if(objective == objective_type.latency)
			return true;
		return false;
	}
	
	public boolean is_energy()
	{
		if(objective == objective_type.energy)
			return true;
		return false;
	}
	public boolean is_makespan()
	{
		if(objective == objective_type.makespan)
			return true;
		return false;
	}
	
	public int get_task_id()
	{
		return task_id;
	}
}
