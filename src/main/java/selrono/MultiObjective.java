/*
 * Holds flags that choose which objectives are active; II is on by default and all others start
 * off.
 */
package selrono;

public class MultiObjective {

	private boolean proc_area_chosen;
	private boolean buff_area_chosen;
	private boolean ii_chosen;
	private boolean[] latency_chosen;
	private boolean energy_chosen;

	public MultiObjective(int num_of_tasks) {
		super();
		this.proc_area_chosen = false;
		this.buff_area_chosen = false;
		this.ii_chosen = true;
		// There is one latency flag per task, indexed from 0 to num_of_tasks - 1; any other id
		// throws ArrayIndexOutOfBoundsException.
		this.latency_chosen = new boolean[num_of_tasks];
		for (int i = 0; i < num_of_tasks; i++)
			latency_chosen[i] = false;
		this.energy_chosen = false;
	}

	public void set_proc_area(boolean b) {
		proc_area_chosen = b;
	}

	public void set_buff_area(boolean b) {
		buff_area_chosen = b;
	}

	public void set_ii(boolean b) {
		ii_chosen = b;
	}

	public void set_latency(int id, boolean b) {
		latency_chosen[id] = b;
	}

	public void set_energy(boolean b) {
		energy_chosen = b;
	}

	public boolean is_proc_area() {
		return proc_area_chosen;
	}

	public boolean is_buff_area() {
		return buff_area_chosen;
	}

	public boolean is_ii() {
		return ii_chosen;
	}

	public boolean is_latency(int id) {
		return latency_chosen[id];
	}

	public boolean is_energy() {
		return energy_chosen;
	}
}
